package font

import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import geometry.MultiRect

/**
 * A typeface for drawing text on a canvas.
 */
class DrawableFont(val typeface: Typeface) {

    /**
     * The bounds of [text] drawn in this font at [size], relative to the start of its baseline.
     * The caller recycles the returned rect.
     */
    fun measure(text: String, size: Float): MultiRect {
        val paint = TextPaint().also {
            it.typeface = typeface
            it.textSize = size
            it.isAntiAlias = true
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return MultiRect.obtain(bounds)
    }
}
