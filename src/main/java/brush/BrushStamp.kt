/*
 * Produces the soft round image a brush leaves at each stamp position and draws it. For Canvas it
 * lazily renders a radial-gradient bitmap and draws it centred on each point with a reduced
 * per-stamp alpha. For GL, setupForGl uploads a texture shaped by the brush hardness and creates
 * the quad renderer that prepareGlDraw configures, so setupForGl must run before prepareGlDraw.
 */
package brush

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import glprogram.GlPrimitive
import glprogram.GlQuadRenderer
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.pesdk.utils.BitmapPool
import ly.img.android.pesdk.utils.RectMapper
import textures.ChunkTexture
import textures.GlTexture
import kotlin.math.ceil
import kotlin.math.roundToInt

internal class BrushStamp(private val brush: Brush, relativeContext: RectMapper) {
    /**
     * Absolute brush size, used as the offset that centres the stamp bitmap, whose centre lies
     * this far from its corner on each axis.
     */
    private val spacingX: Double
    private val spacingY: Double
    private val stampBitmap: Bitmap by lazy { createStampBitmap() }

    private var glSetupPending: Boolean = true
    private var stampTexture: ChunkTexture? = null
    private val alpha: Int
    private var stampDrawer: GlQuadRenderer? = null

    private val relativeContext: RectMapper
    private val paint: Paint

    init {
        this.relativeContext = relativeContext
        this.spacingX = relativeContext.toAbsoluteLength(brush.size)
        this.spacingY = relativeContext.toAbsoluteLength(brush.size)
        // Per-stamp alpha so that overlapping stamps add up to the brush opacity
        this.alpha = ceil(255.0 / (((brush.size / (brush.minSize.coerceAtLeast(relativeContext.toRelativeLength(1.0)) * 2.0)) * (1.0 - brush.hardness)) + 1.0)).toInt()
        this.paint = Paint()
        this.paint.isAntiAlias = true
        this.paint.isFilterBitmap = true
        this.paint.alpha = this.alpha
    }

    private fun getBitmap(): Bitmap {
        return this.stampBitmap
    }

    private fun createStampBitmap(): Bitmap {
        // The circle's radius is the absolute brush size capped at 2048, and the bitmap is twice
        // that per side so the circle fills it.
        val diameter = this.relativeContext.toAbsoluteLength(this.brush.size).toFloat().coerceAtMost(2048.0f)
        val canvas = BitmapPool.getInstance().getBitmap((diameter * 2.0).roundToInt(), (diameter * 2.0).roundToInt(), Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // The gradient is solid from the centre out to hardness times the radius, then fades
        // toward the edge.
        paint.shader = RadialGradient(diameter, diameter, diameter, intArrayOf(-1, 16777215), floatArrayOf(this.brush.hardness.toFloat(), 1.0f), Shader.TileMode.CLAMP)
        Canvas(canvas).drawCircle(diameter, diameter, diameter, paint)
        return canvas
    }

    private fun uploadStamp(glTexture: GlTexture) {
        // The texture side is the absolute brush size capped at 4096; exceptions are printed, and
        // the texture is deactivated in every case.
        val diameter = this.relativeContext.toAbsoluteLength(this.brush.size).toFloat().coerceAtMost(4096.0f)
        val glPrimitive = GlPrimitive()
        glTexture.setSize(diameter.roundToInt(), diameter.roundToInt())
        try {
            glTexture.activate(true, 0)
            glPrimitive.begin()
            glPrimitive.setHardness(this.brush.hardness.toFloat())
            glPrimitive.setColor(1.0f, 1.0f, 1.0f, 1.0f)
            glPrimitive.end()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            glTexture.deactivate()
        }
    }

    fun draw(canvas: Canvas?, x: Double, y: Double) {
        if (canvas != null) {
            val bitmap = getBitmap()
            // Subtracting the size places the bitmap's centre on the point.
            canvas.drawBitmap(bitmap, (this.relativeContext.toAbsoluteX(x) - this.spacingX).toFloat(), (this.relativeContext.toAbsoluteY(y) - this.spacingY).toFloat(), this.paint)
        }
    }

    fun prepareGlDraw(): GlProgram {
        val glQuadRenderer = this.stampDrawer
        if (glQuadRenderer == null) {
            throw RuntimeException("Call setupForGlIfNeeded()")
        }
        glQuadRenderer.begin()
        glQuadRenderer.setTexture(this.stampTexture)
        val stampAlpha = this.alpha
        glQuadRenderer.setAlpha(stampAlpha.toFloat() / 255.0f)
        // The quad is twice the brush size, matching the stamp's full width.
        glQuadRenderer.setSize(this.relativeContext.toAbsoluteLength(this.brush.size * 2).toFloat())
        return glQuadRenderer
    }

    fun setupForGl() {
        // This runs once per stamp, and later calls reuse the texture and renderer.
        if (this.glSetupPending) {
            this.glSetupPending = false
            val glTexture = GlTexture()
            glTexture.setParameters(9729, 33071)
            uploadStamp(glTexture)
            this.stampTexture = glTexture
            this.stampDrawer = GlQuadRenderer()
        }
    }
}
