/*
 * Draws a font style preview by turning the view's text into a vector path instead of letting the
 * TextView render it. draw() passes the text through filterText, which caches its last input and
 * result, and falls back to a default string when nothing visible remains. It then builds the path
 * at ten times the text size, scales the canvas back down by the same factor and centres the path
 * in the view.
 */
package ly.img.android.pesdk.ui.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import java.util.regex.Pattern

import fontres.Strings
import geometry.MultiRect

/**
 * Base class for [android.widget.TextView] that are used to show a style option for a font
 */
open class FontStyleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        includeFontPadding = false
        setLayerType(if (Build.VERSION.SDK_INT < 28) View.LAYER_TYPE_SOFTWARE else View.LAYER_TYPE_HARDWARE, null)
    }

    var cachedText: CharSequence? = null
    val drawBounds: MultiRect = MultiRect.obtain()
    val defaultText = resources.getText(Strings.default_font_text).toString()
    /**
     * Matches every character that is not a letter, number, punctuation or separator, so symbols
     * and control characters are removed.
     */
    val textRegex = "[^\\p{L}\\p{N}\\p{P}\\p{Z}]"
    val drawPaint = TextPaint().apply { style = Paint.Style.FILL }
    val drawPath = Path()
    var cachedResult: String = ""

    fun filterText(text: CharSequence): String {
        // Compares by equals, so a redraw with unchanged text skips compiling the pattern again.
        if (text == cachedText) return cachedResult

        val newText =
            Pattern.compile(textRegex).matcher(text).replaceAll("")

        cachedText = text
        cachedResult = newText

        return cachedResult
    }

    /**
     * Render a vector path to the canvas with the given [android.text.TextPaint]
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
        drawPaint.typeface = typeface
        // Built at ten times the size; the 0.1 scale below undoes this.
        drawPaint.textSize = textSize * 10

        // Get normalized text
        val originText = filterText(text)
        val nonBlankStringSet = originText.takeIf { it.isNotBlank() }

        val text: String = nonBlankStringSet ?: defaultText

        drawPaint.getTextPath(text, 0, text.length, 0f, 0f, drawPath)

        drawPath.computeBounds(drawBounds, false)

        // Positioning
        canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)
        // Example: bounds left 5, width 100, view width 300 gives -5 + 100 = 95, so the path spans
        // 100..200. Its centre lands on width / 2, the scale pivot, so it stays centred after
        // scaling.
        val translateX = -drawBounds.getLeft() + (width - drawBounds.getWidth()) / 2
        val translateY = -drawBounds.getTop() + (height - drawBounds.getHeight()) / 2
        canvas.translate(translateX, translateY)

        canvas.drawPath(drawPath, drawPaint)
    }

    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }

}
