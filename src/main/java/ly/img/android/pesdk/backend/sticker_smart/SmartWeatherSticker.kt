/*
 * Draws a weather sticker made of an icon bitmap and a short temperature text, optionally on a
 * rounded coloured box. calculateSize picks the sticker size by icon alignment, using fixed
 * dimensions for Top and the icon size plus measured text width for Left. draw paints the box,
 * then the icon at the padding offset, then the text placed from its measured bounds. The text
 * comes from generateText, which reads the weather provider held in SmartStickerConfig.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.smart.WeatherProvider

import model.ImageSize
import font.DrawableFont
import geometry.MultiRect
import resources.R
import core.Sticker
import kotlin.math.roundToInt

/**
 * This draw a Text with a given textColor in a box with the given boxColor.
 */
open class SmartWeatherSticker(
    context: Context,
    textColor: Int,
    val icon: Int,
    boxColor: Int = 0,
    val iconAlignment: IconAlignment
) : Sticker(context) {

    enum class IconAlignment { Top, Left }
    /**
     * Looked up from stateHandler only on first access, which happens when generateText first
     * runs.
     */
    private val stickerConfig: SmartStickerConfig by lazy {
        stateHandler.getStateModel(SmartStickerConfig::class.java)
    }
    val imageSource: ImageSource = ImageSource.create(icon).also { it.context = context }
    val drawableFont: DrawableFont = getDrawableFont(Sticker.Font.OpenSans)
    /**
     * A boxColor of 0 means no box and no margin; any other colour adds a 150 px margin on every
     * side.
     */
    val padding = if (boxColor == 0) 0f else 150f
    val boxPaint: Paint? = if (boxColor == 0) null else Paint().apply {
        isAntiAlias = true; color = boxColor
    }
    val textPaint = TextPaint().apply {
        typeface = drawableFont.typeface
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT
        textSize = fontSize
        color = textColor
    }

    /**
     * Lazy, so generateText runs once and its result is cached for every later measure and draw.
     */
    val text by lazy { generateText() }

    /**
     * Get dimensions of sticker's text
     * */
    val textBounds: MultiRect by lazy {
        // Measured at the same fontSize as textPaint, so the bounds match the text that draw
        // paints.
        drawableFont.measure(text, fontSize)
    }

    override fun calculateSize(): ImageSize {
        return when (iconAlignment) {
            // Fixed 1024 square plus 23 px of extra height; with a box this gives 1324 x 1347,
            // without one 1024 x 1047.
            IconAlignment.Top -> ImageSize((1024 + padding * 2).roundToInt(), (1024 + 23 + padding * 2).roundToInt())
            IconAlignment.Left -> {
                // Width is icon width + 45 px gap + text width + both margins; height follows the
                // icon alone.
                val size = imageSource.size
                ImageSize(
                    (size.width + 45 + textBounds.getWidth() + padding * 2).roundToInt(),
                    (size.height + padding * 2).roundToInt()
                )
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // The box fills the whole sticker with CORNER_RADIUS corners, and the pooled rect is
        // returned afterwards.
        boxPaint?.let { boxPaint ->
            MultiRect.obtain(
                0,
                0,
                size.width,
                size.height
            ).let {
                canvas.drawRoundRect(
                    it,
                    CORNER_RADIUS,
                    CORNER_RADIUS,
                    boxPaint
                )
                it.recycle()
            }
        }

        // This local shadows the sticker's size, so the code below uses this.size for the sticker
        // and size for the icon.
        val size = imageSource.size
        // Without a bitmap, draw stops here and leaves only the box on the canvas.
        val bitmap = imageSource.bitmap ?: return
        val alignment = iconAlignment
        val x: Float
        val y: Float
        val text: String
        when (alignment) {
            IconAlignment.Top -> {
                val left = 0f + padding
                val top = 0f + padding
                MultiRect.obtain(
                    left,
                    top,
                    left + size.width,
                    top + size.height
                ).let {
                    canvas.drawBitmap(bitmap, null, it, Paint().apply {
                        isAntiAlias = true
                    })
                    it.recycle()
                }

                text = this@SmartWeatherSticker.text
                // Centres the text horizontally and puts its bottom edge one padding above the
                // sticker's bottom.
                x = this.size.width / 2F - textBounds.centerX()
                y = this.size.height - textBounds.getBottom() - padding

            }
            IconAlignment.Left -> {
                val left = 0f + padding
                val top = 0f + padding
                MultiRect.obtain(
                    left,
                    top,
                    left + size.width,
                    top + size.height
                ).let {
                    canvas.drawBitmap(bitmap, null, it, Paint().apply {
                        isAntiAlias = true
                    })
                    it.recycle()
                }

                text = this@SmartWeatherSticker.text
                // Right-aligns the text to one padding inside the right edge, with its top 115 px
                // plus padding below the sticker's top.
                x = this.size.width - textBounds.getRight() - padding
                y = 115 - textBounds.getTop() + padding
            }
            else -> return
        }
        canvas.drawText(text, x, y, textPaint)
    }

    open fun generateText(): String {
        // Without a provider in SmartStickerConfig, the sticker shows "Error".
        val provider = stickerConfig.weatherProvider ?: return "Error"

        provider.getForecast()
        val unit = when (provider.getTemperatureUnit()) {
            WeatherProvider.TemperatureUnit.Fahrenheit -> "\u00b0F"
            WeatherProvider.TemperatureUnit.Celsius -> "\u00b0C"
            WeatherProvider.TemperatureUnit.Kelvin -> "\u00b0K"
        }

        // Two en dashes followed by the unit suffix, for example "––°C" for Celsius.
        return "\u2013\u2013$unit"
    }

    private companion object {
        /**
         * Text size of the sticker
         */
        const val fontSize = 320F

        /**
         * Radius of the corners box from the sticker
         */
        const val CORNER_RADIUS = 210F

        const val PROVIDER_NAME = "WeatherProvider"

        /**
         * Default text for this sticker.
         *
         * The context in the lambda can be null.
         */
        @JvmField
        var defaultText: (Context?) -> String = { context ->
            context?.getString(R.string.pesdk_sticker_weather_text) ?: "Wait..."
        }
    }
}
