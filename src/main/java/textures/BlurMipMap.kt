package textures

import geometry.MultiRect
import model.ObjectPool
import model.Recyclable
import programs.GlProgramShapeDraw

/**
 * A pyramid of up to [MAX_LEVELS] textures of one image region for blurring: level k holds the
 * region at 1 / 2^k of the size of [width] x [height], with a margin of image content around it
 * that is as wide as the blur radius of the level. [levelData] describes each level as four ints:
 * texture width, texture height, the margin on each side and the margin of both sides together (all
 * in texels of the level). Blur programs read the levels through it.
 *
 * Only [capacity] textures are used: with fewer textures than [levels], the last one stands in for
 * the levels after it.
 */
class BlurMipMap {

    /**
     * How a blur program picks the texture it reads.
     */
    enum class SourceType {
        /** Each fragment reads the level whose texel size fits its blur radius. */
        TEXTURE_CHOICE
    }

    /** Image units per texel of level 0, horizontally. */
    var scaleX = 1f

    /** Image units per texel of level 0, vertically. */
    var scaleY = 1f

    /** The blur radius of one level, in its texels. */
    var radius = 0

    /** The number of levels the blur needs. */
    var levels = 1

    /** The number of textures that may be used, at most [MAX_LEVELS]. */
    var capacity = 1

    /** The size of the region at level 0, in texels. */
    var width = 0
    var height = 0

    /**
     * The number of textures in use: [levels], at most [capacity], at least 1.
     */
    val levelCount: Int
        get() = levels.coerceAtMost(capacity.coerceIn(1, MAX_LEVELS)).coerceAtLeast(1)

    private val levelData = IntArray(4 * MAX_LEVELS)

    private val textures = Array(MAX_LEVELS) { GlTexture() }

    private val frameBuffer = FrameBuffer()

    private val canvas = Canvas()

    /**
     * Width, height, margin per side and margin of both sides of each level, four ints a level.
     */
    fun levelData(): IntArray = levelData

    fun textures(): Array<GlTexture> = textures

    fun frameBuffer(): FrameBuffer = frameBuffer

    fun canvas(): Canvas = canvas

    /**
     * Holds the texture [Canvas.render] draws.
     */
    class FrameBuffer {
        internal var texture: ChunkTexture? = null

        fun attachTexture(texture: ChunkTexture) {
            this.texture = texture
        }
    }

    /**
     * Draws the texture of a bound [FrameBuffer] over the whole current render target (the level
     * texture being filled).
     */
    class Canvas {
        private var frameBuffer: FrameBuffer? = null
        private var program: GlProgramShapeDraw? = null

        fun bindFrameBuffer(frameBuffer: FrameBuffer) {
            this.frameBuffer = frameBuffer
        }

        fun render() {
            val texture = frameBuffer?.texture ?: return
            val drawProgram = program ?: GlProgramShapeDraw().also { program = it }
            drawProgram.setTexture(texture)
            drawProgram.blitToViewPort()
        }

        fun unbind() {
            frameBuffer?.texture = null
            frameBuffer = null
        }
    }

    /**
     * The layout of one level while it is filled: its texture size, the margin around the region
     * in texels of level 0 (padding) and the same margin as a fraction of the level texture on each
     * side (first = left / top, second = right / bottom), and [step], the texel size of the level in
     * texels of level 0.
     */
    class BlurPassParams private constructor() : Recyclable {
        var width = 0
        var height = 0
        var paddingLeft = 0
        var paddingTop = 0
        var paddingRight = 0
        var paddingBottom = 0
        var step = 1
        var firstX = 0f
        var firstY = 0f
        var secondX = 0f
        var secondY = 0f

        /** Free for the region the level shows, in image units. */
        val region: MultiRect = MultiRect.permanent()

        /** The scale of the level relative to level 0. */
        val scale: Float
            get() = step.toFloat()

        /** The margins in texels of level 0. */
        fun texLeft(): Float = paddingLeft.toFloat()
        fun texTop(): Float = paddingTop.toFloat()
        fun texRight(): Float = paddingRight.toFloat()
        fun texBottom(): Float = paddingBottom.toFloat()

        /** The region inside the level texture, as fractions of it. */
        fun left(): Float = firstX
        fun top(): Float = firstY
        fun right(): Float = 1f - secondX
        fun bottom(): Float = 1f - secondY

        override fun reset() {
            width = 0
            height = 0
            paddingLeft = 0
            paddingTop = 0
            paddingRight = 0
            paddingBottom = 0
            step = 1
            firstX = 0f
            firstY = 0f
            secondX = 0f
            secondY = 0f
            region.setEmpty()
        }

        override fun recycle() {
            POOL.release(this)
        }

        companion object {
            private val POOL = ObjectPool(MAX_LEVELS) { BlurPassParams() }

            @JvmStatic
            fun obtain(): BlurPassParams = POOL.acquire()
        }
    }

    companion object {
        const val MAX_LEVELS = 8
    }
}
