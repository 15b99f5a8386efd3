package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * A colour of the selected sticker, chosen from the sticker colours of [UiConfigSticker].
 */
abstract class StickerColorToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    private val uiConfig: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)

    private val layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)

    /** The selected layer if it is a sprite, else null. */
    protected fun getSpriteLayerSettings(): SpriteLayerSettings? =
        layerListSettings.getSelected() as? SpriteLayerSettings

    override fun getColorList(): List<ColorItem> = uiConfig.stickerColorList
}
