package typography

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import lk.TextLayout
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import obvilix.ObviLix

/**
 * Lays out the text of a text design layer with its design ([prepare]) and draws it into a canvas
 * of any width ([draw]): in its colour, or inverted, cut out of a fill of that colour.
 */
class TextRenderer(private val stateHandler: StateHandler) {

    @Volatile
    private var layout: TextLayout? = null

    /** True once a text was laid out. */
    fun isReady(): Boolean = layout != null

    /**
     * Lays out the text with the design. The font size is the text height relative to the width
     * of the layout.
     */
    fun prepare(obviLix: ObviLix, text: String, fontSize: Float) {
        obviLix.context = stateHandler.getStateModel(AssetConfig::class.java)
        layout = obviLix.layoutText(text, REFERENCE_TEXT_SIZE / fontSize)
    }

    /** Width by height of the laid-out text; 1 before [prepare]. */
    fun getAspectRatio(): Float = layout?.aspectRatio ?: 1f

    /**
     * Draws the laid-out text scaled to the width, in the colour, or cut out of a fill of the
     * colour when [inverted].
     */
    fun draw(canvas: Canvas, width: Int, color: Int, inverted: Boolean) {
        val layout = layout ?: return
        val scale = width / layout.width
        canvas.save()
        canvas.scale(scale, scale)
        if (inverted) {
            val fillLayer = canvas.saveLayer(0f, 0f, layout.width, layout.height, null)
            canvas.drawColor(color)
            val cutLayer = canvas.saveLayer(0f, 0f, layout.width, layout.height, cutPaint)
            layout.draw(canvas, Color.BLACK)
            canvas.restoreToCount(cutLayer)
            canvas.restoreToCount(fillLayer)
        } else {
            layout.draw(canvas, color)
        }
        canvas.restore()
    }

    companion object {
        /** The text height, in pixels of the layout, that the font size refers to. */
        private const val REFERENCE_TEXT_SIZE = 100f

        private val cutPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
    }
}
