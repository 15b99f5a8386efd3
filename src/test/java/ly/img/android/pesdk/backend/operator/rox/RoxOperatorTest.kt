/*
 * Runs small Rox export chains through RoxOperator with three test operations: a source that
 * answers every request with one fixed texture and records the request, a pass-through step that
 * marks its result incomplete, and a sink that asks for a finished tile the way a saver does. The
 * sink drives the render, and the request travels down the chain to the source. Results are
 * compared through companion fields, which outlive each operation instance and are reset before
 * every test.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.AppContext
import app.request.OperationRequest
import app.request.Request
import geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import textures.ChunkTexture
import textures.GlTexture

/** The start of a test chain: answers every request with one texture and notes the request. */
class TestSourceOperation : RoxGlOperation() {
    /**
     * Weight of this step in the operator's memory estimate.
     */
    override val estimatedMemoryConsumptionFactor = 1f

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        // Copied into the permanent rect, so the value is still there after the render.
        lastRegion.set(requested.region)
        lastWasPreview = requested.isPreviewMode()
        return texture
    }

    companion object {
        /**
         * One shared 40 × 30 texture, so a test can check by identity that it reached the sink.
         */
        val texture = GlTexture(40, 30)
        val lastRegion: MultiRect = MultiRect.permanent()
        var lastWasPreview = true
    }
}

/** A step that has no final result yet, like a mask still being computed. */
class TestIncompleteOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        // Passes a copy of the request to its source, then flags the result as not final while
        // still returning the texture.
        val texture = requestSourceAsTexture(Request.obtain(requested))
        flagAsIncomplete()
        return texture
    }
}

/** The end of a test chain: asks for a finished tile of its source, as a saver does. */
class TestSinkOperation : RoxGlOperation() {
    /**
     * This step reserves no memory of its own.
     */
    override val estimatedMemoryConsumptionFactor = 0f

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        // The request is non-preview and covers (10, 20)–(50, 80); the source test expects exactly
        // this region and flag.
        val request = Request.acquire()
        request.setPreviewMode(false)
        request.applyRegion(MultiRect.obtain(10f, 20f, 50f, 80f))
        // Gives the texture only when no step on the way is incomplete, otherwise null.
        received = requestSourceAsTextureIfDone(request)
        request.recycle()
        // Counts the renders, so a test can confirm the sink ran once.
        renders++
        return null
    }

    companion object {
        var received: ChunkTexture? = null
        var renders = 0
    }
}

@RunWith(RobolectricTestRunner::class)
class RoxOperatorTest {

    private lateinit var stateHandler: StateHandler

    /**
     * The companion values persist between tests and must be reset before each one.
     */
    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        TestSinkOperation.received = null
        TestSinkOperation.renders = 0
        TestSourceOperation.lastWasPreview = true
    }

    @Test
    fun exportRenderPullsTheRequestedTileThroughTheChain() {
        val operator = RoxOperator(stateHandler, true)
        // Order matters: the source comes first and the sink last, so the sink's request is passed
        // back to the source.
        operator.addExportOperations(TestSourceOperation::class.java, TestSinkOperation::class.java)

        operator.render(false)

        assertEquals(1, TestSinkOperation.renders)
        assertSame(TestSourceOperation.texture, TestSinkOperation.received)
        // The region reaches the source unchanged, and the preview flag arrives as false.
        assertEquals(MultiRect.obtain(10f, 20f, 50f, 80f), TestSourceOperation.lastRegion)
        assertFalse(TestSourceOperation.lastWasPreview)
    }

    @Test
    fun anIncompleteStepKeepsTheTileFromTheSaver() {
        val operator = RoxOperator(stateHandler, true)
        operator.addExportOperations(
            TestSourceOperation::class.java, TestIncompleteOperation::class.java, TestSinkOperation::class.java
        )

        operator.render(false)

        assertEquals(1, TestSinkOperation.renders)
        // The sink still renders once but receives null, because the middle step flagged its
        // result incomplete.
        assertNull(TestSinkOperation.received)
    }
}
