/*
 * Lets the sticker color tool edit the selected sprite layer's ink color, reading 0 and writing
 * nothing when no layer is found.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerInkToolPanel(stateHandler: StateHandler) : StickerColorToolPanel(stateHandler) {
    companion object {}

    override fun getColor(): Int {
        return getSpriteLayerSettings()?.getInkColor() ?: 0
    }

    override fun setColor(color: Int) {
        getSpriteLayerSettings()?.setInkColor(color)
    }
}
