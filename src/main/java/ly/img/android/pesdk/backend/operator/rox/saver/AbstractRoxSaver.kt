/*
 * Runs an export on the GL thread in time slices: each doAChunkOfWork call sets up GL state when
 * needed, then calls processChunk repeatedly until it reports DONE or about 100 ms pass. SetupInit
 * delegates register themselves in setupBlocks when constructed. All of them are initialized on
 * the first call, before onGlContextCreated and startExport. startChunkBench and
 * interruptChunkBench bracket every slice, and finishingExport follows a DONE result. Subclasses
 * pass a texture to updatePreviewTexture, which the next return hands out once.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import geometry.GlContextHolder
import geometry.MultiRect
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import app.request.Request
import state.StateHandlerOwner
import textures.ChunkTexture

abstract class AbstractRoxSaver(private val saveOperation: RoxSaveOperation) : StateHandlerOwner {

    override var stateHandler: StateHandler = saveOperation.stateHandler

    /**
     * Volatile, so threads other than the one running the chunk loop see the latest value.
     */
    @Volatile
    var isFinished = false
        private set
    var isStarted = false
        private set

    var lowPriority: Boolean = false

    private var previewTexture: ChunkTexture? = null

    /**
     * Counts PROCESSING results since the first call and is passed to processChunk as the step.
     */
    private var iterationStep = 0
    private var glContextInitialized: Boolean = false

    protected enum class ChunkResult { INIT_PHASE, PROCESSING, DONE }

    abstract fun startChunkBench()
    protected abstract fun processChunk(step: Int): ChunkResult
    abstract fun interruptChunkBench()

    // Value created on the GL thread; enabled blocks are created again when a new GL context appears.
    protected inner class SetupInit<T : Any>(val isEnabled: Boolean, private val initializer: () -> T) {
        // Holds the sentinel until initialize runs; the unchecked cast in getInitializedValue
        // means the delegate must only be read after doAChunkOfWork has set it up.
        private var value: Any? = UninitializedValue

        init {
            // Registration works because subclass delegates are constructed after this class's
            // properties, including setupBlocks, are initialized.
            setupBlocks.add(this)
        }

        fun getInitializedValue(): T {
            return value as T
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return getInitializedValue()
        }

        fun initialize() {
            value = initializer()
        }

        override fun toString(): String {
            return getInitializedValue().toString()
        }
    }

    object UninitializedValue

    private val setupBlocks = mutableListOf<SetupInit<*>>()

    open fun onGlContextCreated() {

    }

    fun doAChunkOfWork(): ChunkTexture? {

        if (!isStarted) {
            val thread = Thread.currentThread()
            // Only a GlThread can report low priority; any other thread gives false.
            lowPriority = (if (thread is GlThread) thread else null)?.isLowPriority ?: false
            iterationStep = 0
            isStarted = true
            glContextInitialized = true

            setupBlocks.forEach {
                it.initialize()
            }
            onGlContextCreated()
            startExport()
        } else if (!glContextInitialized) {
            glContextInitialized = true
            setupBlocks.forEach {
                if (it.isEnabled) {
                    it.initialize()
                }
            }
            onGlContextCreated()
        }

        startChunkBench()

        // Keep processing chunks for at most this many milliseconds per call.
        val aChunkTimeInMillis = 100
        val deadline = SystemClock.uptimeMillis() + aChunkTimeInMillis
        do {
            // INIT_PHASE leaves the step unchanged, so the same step is retried until the
            // deadline. Three PROCESSING results in one slice move the step from 0 to 3.
            when (processChunk(iterationStep)) {
                ChunkResult.INIT_PHASE -> isFinished = false
                ChunkResult.DONE -> isFinished = true
                ChunkResult.PROCESSING -> iterationStep++
            }
        } while (!isFinished && deadline >= SystemClock.uptimeMillis())

        interruptChunkBench()
        if (isFinished) {
            finishingExport()
        }

        // Each preview texture is returned only once; later calls give null unless a new one is
        // set.
        return previewTexture.also {
            previewTexture = null
        }
    }

    abstract fun startExport()
    abstract fun finishingExport()

    fun requestTile(area: MultiRect, scale: Float = 1f): ChunkTexture? {
        val glContext = GlContextHolder.obtain()
        // Builds a full-quality request for the given area with the current transformation and
        // scale; the result may be null, which PngSaver treats as not ready yet.
        val texture = saveOperation.requestSourceAsTextureIfDone(
                Request.acquire().apply {
                    glContext.attach(this)
                    applyRegion(area)
                    // The transformation is recycled right after it is copied into the request.
                    stateHandler.getStateModel(TransformSettings::class.java).transformation.also { withTransformation(it) }.recycle()
                    setPreviewMode(false)
                    applyScale(scale)
                }
        )
        glContext.recycle()
        return texture
    }

    fun updatePreviewTexture(glTexture: ChunkTexture) {
        previewTexture = glTexture
    }

    override fun bindStateHandler(stateHandler: StateHandler) {
        super.bindStateHandler(stateHandler)
    }

    companion object {
        private const val TARGET_PREVIEW_FPS = 10
    }
}
