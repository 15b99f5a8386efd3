package textures

import android.opengl.EGL14
import android.opengl.GLES11Ext
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.SCRATCH_TEXTURE_UNIT

/**
 * A GL texture holding (a chunk of) an image. The top row of the image is at t = 0.
 *
 * The GL texture is made on first use on the GL thread ([textureId], or a program reading it) and
 * again after the context was released; subclasses fill it in [onPrepare]. Filter and wrap mode may
 * be set from any thread and take effect on the next use.
 *
 * @param target the GL texture kind, `GL_TEXTURE_2D` or `GL_TEXTURE_EXTERNAL_OES`.
 */
abstract class ChunkTexture protected constructor(private val target: Int = GLES20.GL_TEXTURE_2D) : GlObject() {

    private var handle = 0

    @Volatile
    private var minFilter = GLES20.GL_LINEAR

    @Volatile
    private var magFilter = GLES20.GL_LINEAR

    @Volatile
    private var wrapMode = GLES20.GL_CLAMP_TO_EDGE

    @Volatile
    private var parametersChanged = true

    abstract val width: Int

    abstract val height: Int

    /**
     * The GL name of the texture, made (and filled) first if needed. GL thread only.
     */
    val textureId: Int
        get() {
            prepareTexture()
            return handle
        }

    /**
     * True for a `GL_TEXTURE_EXTERNAL_OES` texture, which a shader reads through `samplerExternalOES`.
     */
    val isExternalTexture: Boolean
        get() = target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES

    /**
     * Sets the minifying filter (magnification uses its linear or nearest part) and the wrap mode of
     * both axes.
     */
    fun setParameters(minMagFilter: Int, wrapMode: Int) {
        setFilterValues(minMagFilter)
        this.wrapMode = wrapMode
        parametersChanged = true
    }

    /**
     * Sets the minifying filter; magnification uses its linear or nearest part. With a mipmap filter
     * the mipmaps are made whenever the content changes.
     */
    fun setFilter(filter: Int) {
        setFilterValues(filter)
        parametersChanged = true
    }

    private fun setFilterValues(filter: Int) {
        minFilter = filter
        magFilter = when (filter) {
            GLES20.GL_NEAREST, GLES20.GL_NEAREST_MIPMAP_NEAREST, GLES20.GL_NEAREST_MIPMAP_LINEAR -> GLES20.GL_NEAREST
            else -> GLES20.GL_LINEAR
        }
    }

    /**
     * True if the minifying filter reads mipmaps.
     */
    protected val usesMipmaps: Boolean
        get() = minFilter != GLES20.GL_LINEAR && minFilter != GLES20.GL_NEAREST

    /**
     * Binds the texture to [unit] for a shader to read, made and filled first if needed.
     */
    internal fun bindTexture(unit: Int) {
        val id = textureId
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(target, id)
    }

    /**
     * Makes the GL texture if there is none, applies changed parameters and lets [onPrepare] fill
     * it. The texture is left bound to the scratch unit.
     */
    protected fun prepareTexture() {
        val created = handle == 0
        if (created) {
            val handles = IntArray(1)
            GLES20.glGenTextures(1, handles, 0)
            handle = handles[0]
            parametersChanged = true
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + SCRATCH_TEXTURE_UNIT)
        GLES20.glBindTexture(target, handle)
        if (parametersChanged) {
            parametersChanged = false
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrapMode)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrapMode)
        }
        onPrepare(created)
    }

    /**
     * Fills the texture, which is bound to the current texture unit. [isNew] is true right after
     * the GL texture was made, when it holds nothing yet.
     */
    protected open fun onPrepare(isNew: Boolean) {
    }

    /**
     * Makes the mipmaps from level 0 if the filter needs them. The texture must be bound.
     */
    protected fun updateMipmaps() {
        if (usesMipmaps) {
            GLES20.glGenerateMipmap(target)
        }
    }

    override fun onRelease() {
        if (handle != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(handle), 0)
            handle = 0
        }
    }

    companion object {
        /**
         * Used while no GL context can be asked: every Android GPU takes textures of this side.
         */
        private const val FALLBACK_MAX_SIZE = 2048

        private const val CHUNK_SIZE_LIMIT = 2048

        @Volatile
        private var queriedMaxSize = 0

        /**
         * The largest texture side the GPU takes. It is asked from the GL context of the calling
         * thread once; without one, [FALLBACK_MAX_SIZE] is returned until it can be asked.
         */
        @JvmStatic
        val maxSize: Int
            get() {
                val context = EGL14.eglGetCurrentContext()
                if (queriedMaxSize <= 0 && context != null && context != EGL14.EGL_NO_CONTEXT) {
                    val size = IntArray(1)
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0)
                    queriedMaxSize = size[0]
                }
                return if (queriedMaxSize > 0) queriedMaxSize else FALLBACK_MAX_SIZE
            }

        /**
         * The side of one render chunk: [maxSize], at most 2048, so a chunk's RGBA pixels stay within
         * 16 MB.
         */
        @JvmStatic
        val chunkSize: Int
            get() = minOf(maxSize, CHUNK_SIZE_LIMIT)
    }
}
