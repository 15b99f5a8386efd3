package app.request

import android.graphics.Bitmap
import textures.ChunkTexture

/**
 * The rendered result of an operation: a texture, or a bitmap read from it.
 */
interface ResultInfo {
    enum class State { None, GlTexture }

    val state: State

    /**
     * False for a result that only lives as long as the render pass.
     */
    val persistent: Boolean

    fun getBitmap(): Bitmap

    fun getResult(): ChunkTexture
}
