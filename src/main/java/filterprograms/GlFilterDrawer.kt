package filterprograms

import android.opengl.GLES20
import filter.FilterAsset
import filters.DuoToneFilter
import filters.LutFilter
import textures.ChunkTexture
import textures.GlImageTexture

/**
 * Draws a texture through a colour look-up table ([LutFilter]) or a duotone ([DuoToneFilter]) at
 * an intensity into the active render target. The editor's filter operation and the camera
 * preview both draw with it.
 */
class GlFilterDrawer {
    private val lutProgram = GlProgram3DLut()
    private val duoToneProgram = GlProgramDuoTone()
    private val lutTexture = GlImageTexture().apply {
        setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    }

    /**
     * The filter whose table [lutTexture] holds, so the table is decoded once per filter.
     */
    private var loadedLut: LutFilter? = null

    /** Whether [draw] has anything to draw for [filter]: other filters pass the source on. */
    fun draws(filter: FilterAsset?) = filter is LutFilter || filter is DuoToneFilter

    fun draw(filter: FilterAsset?, source: ChunkTexture, intensity: Float) {
        when (filter) {
            is LutFilter -> {
                if (loadedLut !== filter) {
                    lutTexture.setBitmap(filter.getLutImage())
                    loadedLut = filter
                }
                lutProgram.apply {
                    use()
                    setImageTexture(source)
                    setLutTexture(lutTexture)
                    setHorizontalTileCount(filter.getHorizontalTileCount())
                    setVerticalTileCount(filter.getVerticalTileCount())
                    setTextureSize(filter.getTextureSize())
                    setIntensity(intensity)
                    blitToViewPort()
                }
            }
            is DuoToneFilter -> duoToneProgram.apply {
                use()
                setImageTexture(source)
                setLightColor(filter.getLightColor())
                setDarkColor(filter.getDarkColor())
                setIntensity(intensity)
                blitToViewPort()
            }
        }
    }

    fun release() {
        lutProgram.releaseGlContext()
        duoToneProgram.releaseGlContext()
        lutTexture.releaseGlContext()
        loadedLut = null
    }
}
