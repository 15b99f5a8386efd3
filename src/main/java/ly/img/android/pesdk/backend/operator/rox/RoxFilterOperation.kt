/*
 * Takes the source texture from the operation before it and checks whether the drawer handles the
 * current filter. If it does, the source is drawn at the settings' intensity into an owned
 * framebuffer texture of the source size. The same texture object is resized and reused on every
 * render.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import filterprograms.GlFilterDrawer
import filters.DuoToneFilter
import filters.LutFilter
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import textures.ChunkTexture

/**
 * Draws the image through the filter of [FilterSettings] at its intensity: a colour look-up table
 * ([LutFilter]) or a duotone ([DuoToneFilter]). Any other filter passes the source on.
 */
class RoxFilterOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val filterSettings: FilterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

    private val drawer by PropertyDelegate { GlFilterDrawer() }
    private val frameBufferTexture by PropertyDelegate { GlFrameBufferTexture() }

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val sourceRequest = Request.obtain(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        val filter = filterSettings.filter
        // An unhandled filter returns the source texture itself, so no framebuffer is sized or
        // drawn for it.
        if (!drawer.draws(filter)) {
            return source
        }

        val target = frameBufferTexture
        target.setSize(source.width, source.height)
        try {
            target.activate(true, 0)
            drawer.draw(filter, source, filterSettings.intensity)
        } finally {
            target.deactivate()
        }
        return target
    }
}
