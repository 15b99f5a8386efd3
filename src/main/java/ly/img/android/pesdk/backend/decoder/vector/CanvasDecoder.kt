/*
 * Turns a CanvasDecoderDrawable subclass, given as a Class, into bitmaps. One instance of that
 * class is built by reflection on first use and cached in drawInstance. Its size answers
 * decodeSize, and its draw method paints into a new ARGB_8888 bitmap whose canvas is scaled by
 * 1/sample and, for a slice, shifted to the slice origin. When the class cannot be built, a fixed
 * error drawable is used in its place, and invalidate drops both the cached instance and the
 * cached size.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Log

import java.lang.ref.WeakReference

import kotlin.concurrent.thread
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.DebugUtils
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.ThreadUtils

import app.ResourcesHolder

import model.ImageSize

import geometry.MultiRect

import imaging.DrawableState

/**
 * Renders a vector image by drawing a [CanvasDecoderDrawable] into a bitmap.
 *
 *
 * To use it with a CanvasDecoderDrawable you have to implement the draw-Method.
 *
 *
 * The size of the image is given by [CanvasDecoderDrawable.calculateSize].
 *
 * @see CanvasDecoderDrawable
 */
open class CanvasDecoder(context: Context, private var drawClass: Class<out CanvasDecoderDrawable>, private var metadata: Map<String, String>? = null) : Decoder() {

    /**
     * Held weakly so the decoder does not keep the context alive; if the context has been
     * collected, the reflective constructors receive null.
     */
    private val contextValue: WeakReference<Context> = WeakReference(context)
    /**
     * Fallback whenever drawClass cannot be constructed: a 1024×1024 black square with three
     * centered white text lines.
     */
    private val brokenDrawable: ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable = object : CanvasDecoderDrawable(context) {
        override fun calculateSize(): ImageSize {
            return ImageSize(1024, 1024)
        }

        override fun draw(canvas: Canvas) {
            val paint = TextPaint()
            paint.color = Color.BLACK
            paint.textSize = 100f
            paint.textAlign = Paint.Align.CENTER

            canvas.drawRect(0f, 0f, 1024f, 1024f, paint)

            paint.color = Color.WHITE
            val m = paint.fontMetrics
            val la = m.bottom - m.top

            // With line height la, the three baselines fall at 512−1.5la, 512−0.5la and 512+0.5la,
            // grouping the text around the vertical middle.
            var cy = 512f - 1.5f * la
            canvas.drawText("Can't create Class", 512f, cy, paint)
            cy += la
            canvas.drawText("this could be a", 512f, cy, paint)
            cy += la
            canvas.drawText("Proguard/R8 Issue", 512f, cy, paint)

        }
    }

    /**
     * Constructors are tried in order: (Context, Map), then (Context), then no-arg. Only a missing
     * constructor moves on to the next step, while any other exception from the first two yields
     * brokenDrawable. The result stays cached until invalidate.
     */
    internal val drawInstance = LazyValue<CanvasDecoderDrawable> {
        var instance: ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
        try {
            try {
                instance = drawClass.getConstructor(Context::class.java, Map::class.java)
                        .newInstance(contextValue.get(), metadata)
                return@LazyValue instance
            } catch (e: NoSuchMethodException) {
                try {
                    instance = drawClass.getConstructor(Context::class.java)
                            .newInstance(contextValue.get())
                    return@LazyValue instance
                } catch (ignored: NoSuchMethodException) {
                    // no context constructor, fall back to the one without parameters
                }
            }
        } catch (e: Exception) {
            Log.e("FATAL EXCEPTION", "Can't create CanvasDecoder.Drawable instance, because", e)
            return@LazyValue brokenDrawable
        }

        // Reached only when neither constructor that takes a context exists.
        try {
            instance = drawClass.newInstance()
        } catch (e: InstantiationException) {
            instance = brokenDrawable
            Log.e("FATAL EXCEPTION", "\n" + """
                    Can't create new ${drawClass.name}(context),
                    because you need a constructor with the context parameter only OR without any parameter.
                    If you have this constructor this could be a proguard issue.
                 """.trimIndent(), e)
        }

        instance
    }

    override fun getDrawable(): Drawable {
        Log.w("IMGLY", "getDrawable is not implemented for CanvasDecoder.")
        return BitmapDrawable(ResourcesHolder.resources(), BitmapLoader.getPlaceholder())
    }

    override fun isVector(): Boolean {
        return true
    }

    protected override fun decodeSize(): ImageSize {
        // On the UI thread, the size is read on a worker thread into resultHolder and returned
        // from its get; any exception ends in ImageSize.EMPTY.
        if (ThreadUtils.thisIsUiThread()) {
            Log.e("CanvasDrawable", "DecodeSize in mainThread not allowed\n" + DebugUtils.getStackTrace())
            try {

                val resultHolder = ThreadUtils.ResultHolder<ImageSize>()
                resultHolder.prepare()
                thread {
                    val size: ImageSize? = drawInstance.value?.size
                    resultHolder.set(size ?: ImageSize.EMPTY)
                }
                return resultHolder.get() as ImageSize
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ImageSize.EMPTY
        }
        return drawInstance.value?.size ?: ImageSize.EMPTY
    }


    /**
     * Bitmap dimensions are the region size divided by sample, rounded and never below 1; for
     * example, a 1000×600 slice at sample 2.5 gives 400×240. The 1/sample canvas scale maps image
     * coordinates onto that bitmap.
     */
    private fun drawAsBitmap(slice: MultiRect?, sample: Float): Bitmap {
        val bitmap: Bitmap
        var canvas: Canvas
        if (slice != null) {
            bitmap = Bitmap.createBitmap((slice.width() / sample).roundToInt().coerceAtLeast(1), (slice.height() / sample).roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap)
            // Translation is set before scaling, so the offset is given in output pixels.
            canvas.translate(-slice.left / sample, -slice.top / sample)
        } else {
            bitmap = Bitmap.createBitmap((size.width / sample).roundToInt().coerceAtLeast(1), (size.height / sample).roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap)
        }

        // The restore in finally undoes the scale even if draw throws; setBitmap(null) then
        // detaches the canvas from the returned bitmap.
        canvas.save()
        val scaleFactor = 1 / sample
        try {
            canvas.scale(scaleFactor, scaleFactor)
            drawInstance.value?.draw(canvas)
        } finally {
            canvas.restore()
        }
        canvas.setBitmap(null)


        return bitmap
    }

    override fun getBitmap(width: Int, height: Int, allowDiskCache: Boolean, state: DrawableState?): Bitmap {
        return drawAsBitmap(null, calculateExactSample(width, height, true))
    }

    override fun getBitmap(bounds: RectF, region: RectF): Bitmap {
        // The slice comes from MultiRect.obtain and is recycled right after drawing, so it is not
        // kept past this call.
        val slice: MultiRect = calculateImageSlice(bounds, region)
        val bitmap = drawAsBitmap(slice, calculateExactSample(bounds.width(), bounds.height(), true))
        slice.recycle()
        return bitmap
    }

    override fun getBitmap(slice: MultiRect, sample: Int): Bitmap {
        return drawAsBitmap(slice, sample.toFloat())
    }

    /**
     * Shifts region into bounds-relative coordinates and scales it by sample; for example, bounds
     * left 100, region left 150 and sample 2 give a slice left of 100, which drawAsBitmap divides
     * by the same sample.
     */
    protected fun calculateImageSlice(bounds: RectF, region: RectF): MultiRect {
        val sample = calculateExactSample(bounds.width(), bounds.height(), true)
        // create slice
        val rectF = MultiRect.obtain(region)
        rectF.offset(-bounds.left, -bounds.top)
        rectF.scale(sample)

        return rectF
    }

    open fun invalidate() {
        // Clearing instance and size together makes the next size or draw request use a newly
        // constructed drawable.
        drawInstance.invalidate()
        invalidateSize()
    }

    companion object {
        private val density = ResourcesHolder.resources().displayMetrics.density
        private val maxCacheSize = Math.ceil((16384 * density).toDouble() * density).toInt()
    }
}
