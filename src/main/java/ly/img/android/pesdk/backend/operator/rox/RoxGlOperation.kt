package ly.img.android.pesdk.backend.operator.rox

import app.request.OperationRequest
import app.request.RequestBuilder
import request.OperationResult
import request.SourceAnswer
import textures.ChunkTexture

/**
 * An operation that renders with OpenGL on the GL thread: it answers a request with one texture.
 */
abstract class RoxGlOperation : RoxOperation() {

    /**
     * True while the current render pass has no final result yet, see [flagAsIncomplete].
     */
    private var isIncomplete = false

    /**
     * Renders the requested region into a texture, or returns null if there is nothing to pass on.
     */
    protected abstract fun doOperation(requested: OperationRequest): ChunkTexture?

    /**
     * Makes the GL objects of this operation, on the GL thread before the first render.
     *
     * @return false if the operation can not render in this context.
     */
    open fun glSetup(): Boolean {
        return true
    }

    override fun setup() {
        glSetup()
    }

    /**
     * Marks the result of the current render pass as preliminary, so an export waits for a later
     * pass.
     */
    fun flagAsIncomplete() {
        isIncomplete = true
    }

    override fun doOperation(requested: OperationRequest, result: OperationResult) {
        isIncomplete = false
        val texture = doOperation(requested)
        if (texture != null) {
            result.setResult(texture)
        }
        result.isDone = !isIncomplete
    }

    /**
     * A result built from a preliminary source is preliminary as well.
     */
    override fun requestSourceAnswer(requestI: RequestBuilder): SourceAnswer {
        val answer = super.requestSourceAnswer(requestI)
        if (!answer.isDone) {
            isIncomplete = true
        }
        return answer
    }
}
