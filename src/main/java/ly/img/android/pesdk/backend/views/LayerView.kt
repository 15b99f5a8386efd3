package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

/**
 * A layer that can draw user interface (handles, frames) over the preview.
 */
interface LayerView {
    /**
     * True if [onDrawUI] draws something.
     */
    var willDrawUi: Boolean

    /**
     * Draws the user interface of the layer, in screen coordinates.
     */
    fun onDrawUI(canvas: Canvas)
}
