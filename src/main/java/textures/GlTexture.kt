package textures

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ly.img.android.opengl.canvas.GlRenderTarget
import programs.GlProgramShapeDraw

/**
 * A texture that can be drawn into: [activate] makes it the render target (through its own frame
 * buffer) until [deactivate]. Its storage is made for the current size on the GL thread.
 */
open class GlTexture @JvmOverloads constructor(width: Int = 0, height: Int = 0) : ChunkTexture() {

    /**
     * The pixels of the texture as read by [readPixels]: one int per pixel, rows from the top, the
     * bytes in memory red, green, blue, alpha (premultiplied).
     */
    class Pixels(val pixels: IntArray)

    @Volatile
    final override var width: Int = width
        private set

    @Volatile
    final override var height: Int = height
        private set

    /**
     * Width divided by height; 1 while the texture has no size.
     */
    val aspectRatio: Float
        get() = if (width > 0 && height > 0) width.toFloat() / height else 1f

    private var storageWidth = 0
    private var storageHeight = 0
    private var frameBuffer = 0
    private var isActive = false
    private var copyProgram: GlProgramShapeDraw? = null

    /**
     * Sets the size; the content is lost when it changes.
     */
    fun setSize(width: Int, height: Int) {
        this.width = maxOf(0, width)
        this.height = maxOf(0, height)
    }

    /**
     * Makes this texture the render target, with a viewport of its size at mip level [index]. The
     * frame buffer, viewport and scissor test in use before come back with [deactivate].
     *
     * @param clear true to clear it to transparent first.
     */
    @JvmOverloads
    fun activate(clear: Boolean, index: Int = 0) {
        pushFrameBuffer(index)
        isActive = true
        checkFrameBuffer()
        if (clear) {
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /**
     * Ends drawing into this texture, see [activate]; the mipmaps are made if the filter needs them.
     * Without an [activate] nothing happens.
     */
    fun deactivate() {
        if (!isActive) {
            return
        }
        isActive = false
        GlRenderTarget.pop()
        if (usesMipmaps) {
            prepareTexture()
            updateMipmaps()
        }
    }

    /**
     * Reads the pixels of the texture, see [Pixels].
     */
    fun readPixels(): Pixels {
        val buffer = readBuffer()
        val pixels = IntArray(storageWidth * storageHeight)
        buffer.asIntBuffer().get(pixels)
        return Pixels(pixels)
    }

    /**
     * Copies [texture] into this one, which takes its size.
     */
    fun load(texture: ChunkTexture) {
        setSize(texture.width, texture.height)
        val program = copyProgram ?: GlProgramShapeDraw().also { copyProgram = it }
        activate(true)
        try {
            program.setTexture(texture)
            program.blitToViewPort()
        } finally {
            deactivate()
        }
    }

    /**
     * The content as an ARGB_8888 bitmap, written into [reuse] if that is a mutable ARGB_8888 bitmap
     * of the same size.
     */
    @JvmOverloads
    fun toBitmap(reuse: Bitmap? = null): Bitmap {
        val buffer = readBuffer()
        val bitmap = if (reuse != null && !reuse.isRecycled && reuse.isMutable && reuse.config == Bitmap.Config.ARGB_8888 &&
            reuse.width == storageWidth && reuse.height == storageHeight
        ) {
            reuse
        } else {
            Bitmap.createBitmap(storageWidth, storageHeight, Bitmap.Config.ARGB_8888)
        }
        bitmap.copyPixelsFromBuffer(buffer)
        return bitmap
    }

    private fun readBuffer(): ByteBuffer {
        pushFrameBuffer(0)
        try {
            checkFrameBuffer()
            val buffer = ByteBuffer.allocateDirect(storageWidth * storageHeight * 4).order(ByteOrder.nativeOrder())
            GLES20.glReadPixels(0, 0, storageWidth, storageHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
            buffer.rewind()
            return buffer
        } finally {
            GlRenderTarget.pop()
        }
    }

    /**
     * Pushes the frame buffer of this texture, attached to mip level [level], as the render target.
     */
    private fun pushFrameBuffer(level: Int) {
        val id = textureId
        if (frameBuffer == 0) {
            val handles = IntArray(1)
            GLES20.glGenFramebuffers(1, handles, 0)
            frameBuffer = handles[0]
        }
        GlRenderTarget.push(frameBuffer, maxOf(1, storageWidth shr level), maxOf(1, storageHeight shr level))
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, id, level)
    }

    private fun checkFrameBuffer() {
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw IllegalStateException("Frame buffer of a ${storageWidth}x$storageHeight texture is incomplete: 0x" + Integer.toHexString(status))
        }
    }

    /**
     * Makes storage for the current size (at least 1 x 1) when it changed.
     */
    override fun onPrepare(isNew: Boolean) {
        val targetWidth = maxOf(1, width)
        val targetHeight = maxOf(1, height)
        if (isNew || storageWidth != targetWidth || storageHeight != targetHeight) {
            storageWidth = targetWidth
            storageHeight = targetHeight
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, targetWidth, targetHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            updateMipmaps()
        }
    }

    override fun onRelease() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(frameBuffer), 0)
            frameBuffer = 0
        }
        storageWidth = 0
        storageHeight = 0
        super.onRelease()
    }
}
