package text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.InputFilter
import android.text.Spanned
import android.text.TextPaint
import geometry.MultiRect
import kotlin.math.ceil
import kotlin.math.max

/**
 * Lays out a multi-line text (lines split at '\n', aligned by the paint's text align) and draws it.
 * The text box starts at (0, 0); its size is the widest line by the line count times the line
 * height. Render threads use a [Worker], a snapshot of text and paint that the UI thread can't
 * change under them.
 */
class TextDrawer {

    /** The paint of the text; its size is set with [setSize]. */
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    var text: String = ""
        private set

    /** The space kept free around the text: a fifth of it is the margin of [WorkerSafe.obtainRealRectWithBounds]. */
    var padding: Float = 50f

    /** True: the layout is measured when the text is set; false: when it is next needed. */
    private var instantUpdate = true

    private var layout: Layout? = null

    fun setInstantUpdate(instant: Boolean) {
        instantUpdate = instant
    }

    fun setText(text: String, instant: Boolean) {
        this.text = text
        instantUpdate = instant
        clearCache()
    }

    /**
     * Takes the text and the settings of the given paint (typeface, align, colour).
     */
    fun setTextAndPaint(text: String, instant: Boolean, paint: Paint) {
        val size = textPaint.textSize
        if (paint !== textPaint) {
            textPaint.set(paint)
            textPaint.textSize = size
        }
        setText(text, instant)
    }

    /**
     * Sets the size of the text in pixels.
     */
    fun setSize(size: Int) {
        textPaint.textSize = size.toFloat()
        clearCache()
    }

    /** Drops the measured layout; the next use measures again. */
    fun clearCache() {
        layout = if (instantUpdate) Layout(text, textPaint) else null
    }

    /**
     * @return the text size at which the widest line is [width] pixels wide
     */
    fun getScale(width: Int): Float {
        val layout = obtainLayout()
        return if (layout.width > 0f) width * textPaint.textSize / layout.width else textPaint.textSize
    }

    /** The height of one line of text. */
    val lineHeight: Float
        get() = textPaint.fontSpacing

    /**
     * Sets [rect] to the text box and returns it.
     */
    fun getRealRect(rect: MultiRect): MultiRect = obtainLayout().getRealRect(rect)

    /**
     * @return a snapshot of the current text and paint for another thread
     */
    fun obtainWorker(): Worker = Worker(obtainLayout(), padding)

    private fun obtainLayout(): Layout = layout ?: Layout(text, textPaint).also { layout = it }

    /**
     * Text, paint and measured lines, frozen.
     */
    internal class Layout(text: String, paint: TextPaint) {
        val paint = TextPaint(paint)
        val lines: List<String> = text.split('\n')
        val lineHeight: Float = paint.fontSpacing
        val width: Float = lines.fold(0f) { widest, line -> max(widest, paint.measureText(line)) }
        val height: Float = lines.size * lineHeight

        fun getRealRect(rect: MultiRect): MultiRect {
            rect.set(0f, 0f, ceil(width), ceil(height))
            return rect
        }
    }

    /**
     * A snapshot of the drawer for a render thread.
     */
    class Worker internal constructor(private val layout: Layout, padding: Float) {

        val safe = WorkerSafe(layout, padding)

        fun getRealRect(rect: MultiRect): MultiRect = layout.getRealRect(rect)
    }

    /**
     * Draws a snapshot; its paint is its own, so a render thread may change it while drawing.
     */
    class WorkerSafe internal constructor(private val layout: Layout, private val padding: Float) {

        val textPaint: TextPaint
            get() = layout.paint

        /**
         * @return the text box with a margin of a fifth of the padding; recycle it when done
         */
        fun obtainRealRectWithBounds(): MultiRect {
            val rect = layout.getRealRect(MultiRect.obtain())
            rect.addMargin(padding / 5f)
            return rect
        }

        /**
         * Draws the lines into the text box at (0, 0).
         *
         * @param outline true draws the glyphs widened by a stroke of a fifth of the text size, the
         * shape an outline is cut from
         */
        fun draw(canvas: Canvas, outline: Boolean) {
            val paint = layout.paint
            val style = paint.style
            val strokeWidth = paint.strokeWidth
            if (outline) {
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.strokeWidth = paint.textSize / 5f
            }
            val x = when (paint.textAlign) {
                Paint.Align.CENTER -> layout.width / 2f
                Paint.Align.RIGHT -> layout.width
                else -> 0f
            }
            var baseline = -paint.fontMetrics.ascent
            for (line in layout.lines) {
                canvas.drawText(line, x, baseline, paint)
                baseline += layout.lineHeight
            }
            if (outline) {
                paint.style = style
                paint.strokeWidth = strokeWidth
            }
        }
    }

    companion object {
        /**
         * When false, [createInputFilter] keeps emojis out of the text input.
         */
        @JvmField
        var allowEmojis = false

        /** Emojis and other pictographs: coloured glyphs. */
        private fun isEmoji(codePoint: Int): Boolean =
            Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt() || Character.charCount(codePoint) > 1

        /**
         * @return true when an outline can be drawn around the text: not for emojis and other
         * pictographs, which are coloured glyphs
         */
        @JvmStatic
        fun isOutlineSupported(text: String): Boolean {
            var i = 0
            while (i < text.length) {
                val codePoint = text.codePointAt(i)
                if (isEmoji(codePoint)) {
                    return false
                }
                i += Character.charCount(codePoint)
            }
            return true
        }

        /**
         * @return a filter for text input that drops emojis unless [allowEmojis] is set
         */
        @JvmStatic
        fun createInputFilter(): InputFilter = InputFilter { source: CharSequence, start: Int, end: Int, _: Spanned, _: Int, _: Int ->
            if (allowEmojis) {
                null
            } else {
                val text = source.subSequence(start, end).toString()
                val kept = StringBuilder()
                var i = 0
                while (i < text.length) {
                    val codePoint = text.codePointAt(i)
                    if (!isEmoji(codePoint)) {
                        kept.appendCodePoint(codePoint)
                    }
                    i += Character.charCount(codePoint)
                }
                // null keeps the input as it is
                if (kept.length == text.length) null else kept.toString()
            }
        }
    }
}
