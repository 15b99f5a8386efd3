package app.assets.defaults

import audio.AudioConfigOptions
import extrastickerpack.ExtraStickerPackProvider
import filter.FilterPackProvider
import fontpack.FontPackProvider
import frame.FramePackProvider
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import overlay.OverlayPackProvider
import panelitems.PanelItemList
import res.ColorIds
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import stickerpack.SmartStickerPackProvider
import stickerpack.StickerPackProvider
import tools.ToolData
import tools.ToolDataBinding

/**
 * UiConfigSetup Class<br></br>
 * This class adds all asset packs to their according UiConfig
 */
object UiConfigSetup {
    /**
     * applyUiConfigs is used to initialize all the asset packs by getting them from their provider<br></br>
     *
     * @param stateHandler StateHandler of the current session
     * @see FilterPackProvider
     *
     * @see FontPackProvider
     * @see FramePackProvider
     *
     * @see OverlayPackProvider
     *
     * @see StickerPackProvider
     *
     * @see ExtraStickerPackProvider
     */
    @JvmStatic
    fun applyUiConfigs(stateHandler: StateHandler) {
        // Setup filters
        try {
            // Each pack sits in its own try, so a pack whose classes are absent is skipped without
            // stopping the rest. NoClassDefFoundError is an Error, not an Exception, so it has to
            // be caught by name.
            stateHandler.getStateModel(UiConfigFilter::class).setFilterList(FilterPackProvider.getFilterPack())
        } catch (e: NoClassDefFoundError) {
            // Individual pack is not part of the SDK and is ignored
        }

        // Setup fonts
        try {
            stateHandler.getStateModel(UiConfigText::class).setFontList(FontPackProvider.getFontPack())
        } catch (e: NoClassDefFoundError) {
            // Individual pack is not part of the SDK and is ignored
        }

        // Setup frames
        try {
            stateHandler.getStateModel(UiConfigFrame::class).setFrameList(FramePackProvider.getFramePack())
        } catch (e: NoClassDefFoundError) {
            // Individual pack is not part of the SDK and is ignored
        }

        // Setup overlays
        try {
            stateHandler.getStateModel(UiConfigOverlay::class).setOverlayList(OverlayPackProvider.getOverlayPack())
        } catch (e: NoClassDefFoundError) {
            // Individual pack is not part of the SDK and is ignored
        }

        // Setup audio
        try {
            // Audio gets a freshly built AudioConfigOptions rather than a pack from a provider.
            stateHandler.getStateModel(UiConfigAudio::class).setAudioTrackItems(AudioConfigOptions())
        } catch (e: NoClassDefFoundError) {
            // Individual pack is not part of the SDK and is ignored
        }

        // Setup stickers
        try {
            // If both inner tries fail, an empty PanelItemList is still passed on.
            stateHandler.getStateModel(UiConfigSticker::class).setStickerLists(
                PanelItemList().apply {
                    // Setup stickerlist
                    try {
                        // The standard sticker pack is added before the extra pack. Each add is
                        // guarded on its own, so either one can be missing.
                        add(StickerPackProvider.getStickerPack())
                    } catch (e: NoClassDefFoundError) {
                        // Individual pack is not part of the SDK and is ignored
                    }

                    try {
                        add(ExtraStickerPackProvider.getStickerPack())
                    } catch (e: NoClassDefFoundError) {
                        // Individual pack is not part of the SDK and is ignored
                    }

                    try {
                        add(SmartStickerPackProvider.getStickerPack())
                    } catch (e: NoClassDefFoundError) {
                        // Individual pack is not part of the SDK and is ignored
                    }
                }
            )
        } catch (e: NoClassDefFoundError) {
            // Individual pack is not part of the SDK and is ignored
        }
    }

    /**
     * Runs once, when the object is first used, so it runs before the body of the first
     * applyUiConfigs call.
     */
    init {
        UiState.apply {
            // Register the main menu tool panel and its binding
            panelKey(ToolData("imgly_tool_mainmenu", MenuToolPanel::class.java))
            // Uses the same id as the ToolData above, and the two strings must stay identical.
            titleKey(ToolDataBinding("imgly_tool_mainmenu", ColorIds.mainMenu))
        }
    }
}
