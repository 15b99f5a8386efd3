package filter

import gl.GlContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.preview.GlCameraOperation
import textures.ChunkTexture

/**
 * The steps a camera frame goes through, in the order they were added, for a view of
 * [width] x [height].
 */
class FilterChain(private val stateHandler: StateHandler, val width: Int, val height: Int) {
    private val operations = ArrayList<GlCameraOperation>()

    fun addOperations(vararg operationClasses: Class<out GlCameraOperation>) {
        for (operationClass in operationClasses) {
            operations.add(operationClass.getDeclaredConstructor().newInstance().also {
                it.stateHandler = stateHandler
                it.width = width
                it.height = height
            })
        }
    }

    /**
     * Renders the newest frame of [glContext] through every step. GL thread only. [clear]: the
     * view is cleared first, with the clear colour the caller set.
     */
    fun render(glContext: GlContext, clear: Boolean) {
        var texture: ChunkTexture = glContext
        for (operation in operations) {
            texture = operation.render(texture, clear)
        }
    }

    fun release() {
        operations.forEach { it.release() }
    }
}
