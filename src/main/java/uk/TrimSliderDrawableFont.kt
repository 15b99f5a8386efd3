package uk

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import geometry.MultiRect

/**
 * The font of the trim slider's time labels.
 */
class TrimSliderDrawableFont(typeface: Typeface) {
  val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = typeface }

  /**
   * @return the bounds of [text] drawn at [sizePx] from the origin, in a pooled rect
   */
  fun obtainTextBounds(text: String, sizePx: Float): MultiRect {
    val bounds = Rect()
    val paint = Paint(textPaint)
    paint.textSize = sizePx
    paint.getTextBounds(text, 0, text.length, bounds)
    return MultiRect.obtain(bounds)
  }
}
