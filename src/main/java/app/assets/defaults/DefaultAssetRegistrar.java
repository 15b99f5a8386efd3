/*
 * Fills a StateHandler with the default tools, assets, theme and UI settings by calling each
 * registrar in a fixed sequence. The argument is typed Object and cast to StateHandler at every
 * call, so an argument of the wrong type fails with ClassCastException at the first call, before
 * anything is registered. The calls run strictly in order. An exception from one call keeps the
 * registrations already made and skips all later calls.
 */
package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Registers all default assets and tools into the given state handler.
 */
public abstract class DefaultAssetRegistrar {
  public static void registerAll(Object o) {
    CompositionToolRegistrar.registerCompositionTools((StateHandler) o);
    AudioToolRegistration.init((StateHandler) o);
    StickerToolRegistration.init((StateHandler) o);
    AdjustmentToolRegistration.init((StateHandler) o);
    StickerAssetRegistrar.registerStickers((StateHandler) o);
    FocusToolRegistration.init((StateHandler) o);
    EffectConfigs.registerEffects((StateHandler) o);
    VideoLibraryToolRegistrar.registerVideoLibraryTool((StateHandler) o);
    BrushToolRegistration.init((StateHandler) o);
    ZalvazaResolverSetup.registerZalvazaResolver((StateHandler) o);
    BlendModeConfigs.registerBlendModes((StateHandler) o);
    FontAssetRegistrar2.registerFonts((StateHandler) o);
    StickerShapeConfigs.registerStickerShapes((StateHandler) o);
    StickerPackAssetRegistrar.registerStickerPacks((StateHandler) o);
    FrameAssetRegistrar.registerFrames((StateHandler) o);
    ExtraFontAssetRegistrar.registerExtraFonts((StateHandler) o);
    OverlayToolRegistration.init((StateHandler) o);
    SmartStickerConfigs.registerSmartStickers((StateHandler) o);
    FrameToolRegistration.init((StateHandler) o);
    ThemeSetup.applyTheme((StateHandler) o);
    FontAssetRegistrar.registerFonts((StateHandler) o);
    // VideoTrimToolRegistrar.initialize has an empty body. The call matters only because the first
    // static method call initializes that class, and its static block is what registers the trim
    // tool panel and its icon binding.
    VideoTrimToolRegistrar.initialize((StateHandler) o);
    TextToolRegistrar.registerTextTools((StateHandler) o);
    FilterToolRegistration.init((StateHandler) o);
    MiscConfigSetup.registerMisc((StateHandler) o);
    ObviLixToolRegistrar.registerObviLixTools((StateHandler) o);
    SpriteDurationToolRegistration.init((StateHandler) o);
    TransformToolRegistrar.registerTransformTool((StateHandler) o);
    EditorAssetRegistrar.registerAssets((StateHandler) o);
    StickerDefaults.setDefaultSticker((StateHandler) o);
    UiConfigSetup.applyUiConfigs((StateHandler) o);
    StaticFontAssetRegistrar.registerStaticFonts((StateHandler) o);
    OverlayAssetRegistrar.registerOverlays((StateHandler) o);
  }
}
