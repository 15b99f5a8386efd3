/*
 * Runs the preview frame through the filter drawer into an owned framebuffer texture. The filter
 * and intensity are read from FilterSettings on every render. When the drawer does not handle the
 * current filter, the input passes on without a draw.
 */
package ly.img.android.pesdk.backend.operator.preview

import filterprograms.GlFilterDrawer
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import textures.ChunkTexture

/**
 * Applies the filter of the [FilterSettings] at its intensity to the camera frame, as the editor's
 * filter operation does.
 */
class GlFilterOperation : GlCameraOperation() {
    /**
     * Lazy because stateHandler is only set after construction; reading it earlier would throw.
     */
    private val filterSettings: FilterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

    private val drawer = GlFilterDrawer()
    private val target = GlFrameBufferTexture()

    override fun render(input: ChunkTexture, clear: Boolean): ChunkTexture {
        val filter = filterSettings.filter
        if (!drawer.draws(filter)) {
            return input
        }
        target.setSize(input.width, input.height)
        target.activate(false)
        try {
            drawer.draw(filter, input, filterSettings.intensity)
        } finally {
            target.deactivate()
        }
        return target
    }

    override fun release() {
        drawer.release()
        target.releaseGlContext()
    }
}
