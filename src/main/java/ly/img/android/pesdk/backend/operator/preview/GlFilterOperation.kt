package ly.img.android.pesdk.backend.operator.preview

import android.opengl.GLES20
import filterprograms.GlProgram3DLut
import filterprograms.GlProgramDuoTone
import filters.DuoToneFilter
import filters.LutFilter
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import textures.ChunkTexture
import textures.GlImageTexture

/**
 * Applies the filter of the [FilterSettings] at its intensity to the camera frame, as the editor's
 * filter operation does.
 */
class GlFilterOperation : GlCameraOperation() {
    private val filterSettings: FilterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

    private val lutProgram = GlProgram3DLut()
    private val duoToneProgram = GlProgramDuoTone()
    private val lutTexture = GlImageTexture().apply {
        setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    }
    private val target = GlFrameBufferTexture()
    private var loadedLut: LutFilter? = null

    override fun render(input: ChunkTexture, clear: Boolean): ChunkTexture {
        val filter = filterSettings.filter
        if (filter !is LutFilter && filter !is DuoToneFilter) {
            return input
        }
        target.setSize(input.width, input.height)
        target.activate(false)
        try {
            when (filter) {
                is LutFilter -> {
                    if (loadedLut !== filter) {
                        lutTexture.setBitmap(filter.getLutImage())
                        loadedLut = filter
                    }
                    lutProgram.apply {
                        use()
                        setImageTexture(input)
                        setLutTexture(lutTexture)
                        setHorizontalTileCount(filter.getHorizontalTileCount())
                        setVerticalTileCount(filter.getVerticalTileCount())
                        setTextureSize(filter.getTextureSize())
                        setIntensity(filterSettings.intensity)
                        blitToViewPort()
                    }
                }
                is DuoToneFilter -> duoToneProgram.apply {
                    use()
                    setImageTexture(input)
                    setLightColor(filter.getLightColor())
                    setDarkColor(filter.getDarkColor())
                    setIntensity(filterSettings.intensity)
                    blitToViewPort()
                }
            }
        } finally {
            target.deactivate()
        }
        return target
    }

    override fun release() {
        lutProgram.releaseGlContext()
        duoToneProgram.releaseGlContext()
        lutTexture.releaseGlContext()
        target.releaseGlContext()
        loadedLut = null
    }
}
