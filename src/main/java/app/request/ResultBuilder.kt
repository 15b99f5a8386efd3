package app.request

import textures.ChunkTexture

/**
 * The result holder an operation fills, see [ResultInfo].
 */
interface ResultBuilder {
    fun setResult(result: ChunkTexture): ResultBuilder

    fun asResult(): ResultInfo
}
