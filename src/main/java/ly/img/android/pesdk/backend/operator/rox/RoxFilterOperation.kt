package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import filterprograms.GlProgram3DLut
import filterprograms.GlProgramDuoTone
import filters.DuoToneFilter
import filters.LutFilter
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import textures.ChunkTexture
import textures.GlImageTexture

/**
 * Draws the image through the filter of [FilterSettings] at its intensity: a colour look-up table
 * ([LutFilter]) or a duotone ([DuoToneFilter]). Any other filter passes the source on.
 */
class RoxFilterOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val filterSettings: FilterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

    private val lutProgram by PropertyDelegate { GlProgram3DLut() }
    private val duoToneProgram by PropertyDelegate { GlProgramDuoTone() }
    private val lutTexture by PropertyDelegate {
        GlImageTexture().apply {
            setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    private val frameBufferTexture by PropertyDelegate { GlFrameBufferTexture() }

    /**
     * The filter whose table [lutTexture] holds, so the table is decoded once per filter.
     */
    private var loadedLut: LutFilter? = null

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val sourceRequest = Request.obtain(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        val filter = filterSettings.filter
        if (filter !is LutFilter && filter !is DuoToneFilter) {
            return source
        }

        val target = frameBufferTexture
        target.setSize(source.width, source.height)
        try {
            target.activate(true, 0)
            when (filter) {
                is LutFilter -> {
                    val table = lutTexture
                    if (loadedLut !== filter) {
                        table.setBitmap(filter.getLutImage())
                        loadedLut = filter
                    }
                    lutProgram.apply {
                        use()
                        setImageTexture(source)
                        setLutTexture(table)
                        setHorizontalTileCount(filter.getHorizontalTileCount())
                        setVerticalTileCount(filter.getVerticalTileCount())
                        setTextureSize(filter.getTextureSize())
                        setIntensity(filterSettings.intensity)
                        blitToViewPort()
                    }
                }
                is DuoToneFilter -> duoToneProgram.apply {
                    use()
                    setImageTexture(source)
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
}
