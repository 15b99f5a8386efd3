package chunk

import android.graphics.Rect
import geometry.MultiRect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.abs
import kotlin.math.min

/**
 * A crop rect relative to its image, so it survives a change of the image's resolution.
 *
 * The edges are kept in units of the image's shorter side, measured on a reference image of the
 * aspect [ratio] (width / height) whose shorter side is 1: for a square reference, (0, 0, 1, 1) is
 * the whole image. In these units a width and a height compare like pixels, which keeps the aspect
 * of the crop and its minimum size right. [toAbsolute] maps the rect onto an image of any size.
 */
class RelativeRectFast(
    private var left: Double,
    private var top: Double,
    private var right: Double,
    private var bottom: Double,
    private var ratio: Double
) : Cloneable, Parcelable {

    /** Width of the reference image, in units of its shorter side. */
    private val referenceWidth: Double
        get() = if (ratio >= 1.0) ratio else 1.0

    /** Height of the reference image, in units of its shorter side. */
    private val referenceHeight: Double
        get() = if (ratio >= 1.0) 1.0 else 1.0 / ratio

    /** Horizontal centre. */
    val x: Double
        get() = (left + right) / 2.0

    /** Vertical centre. */
    val y: Double
        get() = (top + bottom) / 2.0

    /** Width, in units of the image's shorter side. */
    val scaleX: Double
        get() = right - left

    /** Height, in units of the image's shorter side. */
    val scaleY: Double
        get() = bottom - top

    fun setRect(left: Double, top: Double, right: Double, bottom: Double) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * Takes the rect as the part [rect] of [imageRect], both in pixels.
     */
    fun computeFrom(imageRect: Rect, rect: RectF) {
        val width = imageRect.width().toDouble()
        val height = imageRect.height().toDouble()
        if (width <= 0.0 || height <= 0.0) {
            return
        }
        ratio = width / height
        val side = min(width, height)
        setRect(
            (rect.left - imageRect.left) / side,
            (rect.top - imageRect.top) / side,
            (rect.right - imageRect.left) / side,
            (rect.bottom - imageRect.top) / side
        )
    }

    /**
     * Writes the rect, in the pixels of [imageRect], into [out].
     *
     * @return [out]
     */
    fun toAbsolute(out: MultiRect, imageRect: Rect): MultiRect {
        val scaleX = imageRect.width() / referenceWidth
        val scaleY = imageRect.height() / referenceHeight
        out.set(
            (imageRect.left + left * scaleX).toFloat(),
            (imageRect.top + top * scaleY).toFloat(),
            (imageRect.left + right * scaleX).toFloat(),
            (imageRect.top + bottom * scaleY).toFloat()
        )
        return out
    }

    /**
     * @return true if the rect has these edges, given as fractions of the image's width (left,
     * right) and height (top, bottom)
     */
    fun isEqual(left: Double, top: Double, right: Double, bottom: Double): Boolean =
        abs(this.left / referenceWidth - left) < EPSILON &&
            abs(this.top / referenceHeight - top) < EPSILON &&
            abs(this.right / referenceWidth - right) < EPSILON &&
            abs(this.bottom / referenceHeight - bottom) < EPSILON

    public override fun clone(): RelativeRectFast = RelativeRectFast(left, top, right, bottom, ratio)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(left)
        dest.writeDouble(top)
        dest.writeDouble(right)
        dest.writeDouble(bottom)
        dest.writeDouble(ratio)
    }

    override fun describeContents(): Int = 0

    override fun toString() = "RelativeRectFast($left, $top, $right, $bottom, ratio=$ratio)"

    companion object {
        /** Tolerance of [isEqual], far below a pixel of any image. */
        private const val EPSILON = 1e-6

        @JvmField
        val CREATOR = object : Parcelable.Creator<RelativeRectFast> {
            override fun createFromParcel(source: Parcel) = RelativeRectFast(
                source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble()
            )

            override fun newArray(size: Int): Array<RelativeRectFast?> = arrayOfNulls(size)
        }
    }
}
