package ly.img.android.pesdk.backend.operator.preview

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import textures.ChunkTexture

/**
 * One step of the camera preview's filter chain (filter.FilterChain): it takes the texture of the
 * step before and gives the texture for the next. Made through its no-argument constructor.
 */
abstract class GlCameraOperation {
    lateinit var stateHandler: StateHandler
    var width = 0
    var height = 0

    /**
     * GL thread only. [clear]: the view is cleared first, with the clear colour set by the caller.
     * A step that draws into its own texture covers it whole and so does not clear it (clearing a
     * texture would change the clear colour).
     */
    abstract fun render(input: ChunkTexture, clear: Boolean): ChunkTexture

    /** Frees the GL objects of this step. */
    abstract fun release()
}
