/*
 * Runs the static initializers of the asset and tool registrar classes ahead of use. preloadAll
 * passes each class literal to loadClass, which calls Class.forName with initialize set to true,
 * because naming a class literal alone does not initialize the class. The JVM does not rerun the
 * initializer of a class that is already initialized, so a second call to preloadAll does nothing
 * new. The order matches DefaultAssetRegistrar.registerAll, except that StickerPackAssetRegistrar
 * is not listed here.
 */
package app.assets.defaults;

/**
 * Forces initialization of the registrar classes so that their static initializers run.
 */
public abstract class ClassPreloader {
  private static void loadClass(Class clazz) {
    try {
      // Only ClassNotFoundException is swallowed. An error thrown inside a static initializer,
      // such as ExceptionInInitializerError, still propagates and stops preloadAll at that class.
      Class.forName(clazz.getName(), true, clazz.getClassLoader());
    } catch (ClassNotFoundException ignored) {
    }
  }

  public static void preloadAll() {
    loadClass(CompositionToolRegistrar.class);
    loadClass(AudioToolRegistration.class);
    loadClass(StickerToolRegistration.class);
    loadClass(AdjustmentToolRegistration.class);
    loadClass(StickerAssetRegistrar.class);
    loadClass(FocusToolRegistration.class);
    loadClass(EffectConfigs.class);
    loadClass(VideoLibraryToolRegistrar.class);
    loadClass(BrushToolRegistration.class);
    loadClass(ZalvazaResolverSetup.class);
    loadClass(BlendModeConfigs.class);
    loadClass(FontAssetRegistrar2.class);
    loadClass(StickerShapeConfigs.class);
    loadClass(FrameAssetRegistrar.class);
    loadClass(ExtraFontAssetRegistrar.class);
    loadClass(OverlayToolRegistration.class);
    loadClass(SmartStickerConfigs.class);
    loadClass(FrameToolRegistration.class);
    loadClass(ThemeSetup.class);
    loadClass(FontAssetRegistrar.class);
    loadClass(VideoTrimToolRegistrar.class);
    loadClass(TextToolRegistrar.class);
    loadClass(FilterToolRegistration.class);
    loadClass(MiscConfigSetup.class);
    loadClass(ObviLixToolRegistrar.class);
    loadClass(SpriteDurationToolRegistration.class);
    loadClass(TransformToolRegistrar.class);
    loadClass(EditorAssetRegistrar.class);
    loadClass(StickerDefaults.class);
    loadClass(UiConfigSetup.class);
    loadClass(StaticFontAssetRegistrar.class);
    loadClass(OverlayAssetRegistrar.class);
  }
}
