package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import app.AppContext
import state.StateHandlerOwner
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.request.OperationRequest
import request.OperationResult
import app.request.Request
import app.request.RequestBuilder
import app.request.RequestResult
import request.SourceAnswer
import textures.ChunkTexture
import kotlin.reflect.KProperty

/**
 * Abstract class to define a graph of request that could be cached.
 */
abstract class RoxOperation protected constructor() : GlObject(), StateHandlerOwner {
    interface Callback {
        fun onOperationChanged(operation: RoxOperation)
    }

    override lateinit var stateHandler: StateHandler
    protected val uiDensity: Float = AppContext.getResources().displayMetrics.density
    private var canCache = true
    protected var isDirty = true
        protected set
    protected var needSetup = true
        private set
    protected var cache: RequestResult = RequestResult.acquire()
    private var prevOperation: RoxOperation? = null
    private var prevExportOperation: RoxOperation? = null
    protected var cachedRequest: Request = Request.acquire()
    private val sourceTextureId = -1
    private val setupBlocks = ArrayList<SetupInit<*>>()

    var isHeadlessRendered: Boolean = false
    private var callback: RoxOperation.Callback? = null

    /**
     * The next operation which depends on this operation
     */
    var nextOperation: RoxOperation? = null
        set(value) {
            // Links the new node back to this one. A node that was replaced keeps its old
            // prevOperation.
            field = value
            value?.prevOperation = this
        }

    /**
     * The next operation for export which depends on this operation
     */
    var nextExportOperation: RoxOperation? = null
        set(value) {
            field = value
            value?.prevExportOperation = this
        }

    open fun onOperatorReleased() {

    }

    /**
     * Resets the setup and the cache state, so the operation is set up and rendered again on the next render call.
     */
    override fun onRelease() {
        // Setting needSetup also reruns every SetupInit initializer on the next render.
        needSetup = true
        isDirty = true
    }

    /**
     * Checks if this operation has to render again instead of using its cached result.
     *
     * @param requested the request to render
     * @return true if the operation has to run
     */
    protected open fun isDirtyFor(requested: OperationRequest): Boolean {
        // Reuses the cache only for preview requests that can cache, are not dirty, have a
        // non-empty cache and equal the cached request, and whose predecessors are all clean as
        // well. Export requests always render again.
        return !(getCanCache() && !isDirty && requested.isPreviewMode() && !cache.isEmpty() &&
                cachedRequest == requested && (prevOperation == null || !prevOperation!!.isDirtyFor(requested)))
    }

    /**
     * Do a render pipe on this operation.
     * Each operation could be calling old result from here and do a following step of renderings
     *
     * @param requested the request this operation should render
     * @return the render pipe result of this operation node
     */
    protected open fun render(requested: OperationRequest): OperationResult {
        // needSetup is cleared before the setup work runs. The SetupInit values are filled before
        // setup(), so setup() can read them.
        if (needSetup) {
            needSetup = false
            for (setupBlock in setupBlocks) {
                setupBlock.initialize()
            }
            setup()
        }

        // A fresh pooled result is returned on both paths, and the caller recycles it.
        val result = RequestResult.acquire()

        if (isDirtyFor(requested)) {
            // The flag is cleared before doOperation, so a flagAsDirty call made during the
            // operation keeps the node dirty for the next render.
            isDirty = false
            doOperation(requested, result)
            // Only preview results are stored. An export render leaves the preview cache as it
            // was.
            if (getCanCache() && requested.isPreviewMode()) {
                cache.copyFrom(result)
                cachedRequest.copyFrom(requested)
            }
        } else {
            result.copyFrom(cache)
        }
        return result

    }

    /**
     * Renders the previous operation of the preview or export chain and returns its source answer.
     */
    protected open fun requestSourceAnswer(requestI: RequestBuilder): SourceAnswer {
        val requested = requestI.asRequest()
        // Export requests follow the export chain, and preview requests follow the preview chain.
        val previous = if (requested.isPreviewMode()) this.prevOperation else prevExportOperation
        previous?.render(requested)?.sourceAnswer?.let { return it }
        Log.e(
            "Error",
            "Missing previous operation for \"" + javaClass.simpleName +
                    "\", please specify a start operation e.g. a loader or a content generator"
        )
        // Falls back to the preview predecessor. If there is none, the !! throws.
        return this.prevOperation!!.render(requested).sourceAnswer
    }

    open fun requestSourceAsBitmap(requestI: RequestBuilder): Bitmap {
        val answer = requestSourceAnswer(requestI)
        // The bitmap is read before the answer goes back to its pool by recycle().
        val bitmap = answer.bitmap
        answer.recycle()
        return bitmap
    }

    open fun requestSourceAsTexture(requestI: RequestBuilder): ChunkTexture {
        val answer = requestSourceAnswer(requestI)
        val texture = answer.texture
        answer.recycle()
        return texture
    }

    open fun requestSourceAsTextureIfDone(requestI: RequestBuilder): ChunkTexture? {
        val answer = requestSourceAnswer(requestI)
        // An answer that is not done yields null and not a partial texture.
        val texture = if (answer.isDone) answer.texture else null
        answer.recycle()
        return texture
    }

    open fun requestSourceAsTextureOrNull(requestI: RequestBuilder): ChunkTexture? {
        val answer = requestSourceAnswer(requestI)
        val texture = if (answer.sourceType != SourceAnswer.SourceType.None) answer.texture else null
        answer.recycle()
        return texture
    }

    fun sourceTextureAsRequested(dependOn: OperationRequest): ChunkTexture {
        val request = Request.obtain(dependOn)
        val texture = requestSourceAsTexture(request)
        request.recycle()
        return texture
    }

    protected fun sourceTextureAsRequestedOrNull(dependOn: OperationRequest): ChunkTexture? {
        val texture: ChunkTexture?
        if (hasPrevOperation(!dependOn.isPreviewMode())) {
            val request = Request.obtain(dependOn)
            texture = requestSourceAsTextureOrNull(request)
            request.recycle()
        } else {
            texture = null
        }
        return texture
    }

    /**
     * Renders the chain from its last node, or this operation if it is the last node.
     *
     * @param isPreviewMode true to render the preview chain, false to render the export chain
     */
    fun render(isPreviewMode: Boolean) {
        // When a next node exists, rendering starts at the chain's last node. That node then pulls
        // its predecessors through requestSourceAnswer.
        if ((if (isPreviewMode) nextOperation else nextExportOperation) != null) {
            (if (isPreviewMode) last() else lastAtExport()).render(isPreviewMode)
        } else {
            val request = Request.acquire()
            request.setPreviewMode(isPreviewMode)
            render(request).recycle()
            request.recycle()
        }
    }

    fun requestSourceAsTexture(dependOn: OperationRequest, block: (Request) -> Unit): ChunkTexture {
        val request = Request.obtain(dependOn)
        // The block may change only the copied request, and dependOn stays untouched.
        block(request)
        val texture = requestSourceAsTexture(request)
        request.recycle()
        return texture
    }

    abstract protected fun setup()


    object Uninitialized

    /**
     * Each instance adds itself to setupBlocks when constructed. Its initializer runs on the first
     * render and again after every onRelease.
     */
    protected inner class SetupInit<T>(private var initializer: () -> T) {
        private var value: Any? = Uninitialized

        init {
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        fun requireValue(): T {
            // A null result from the initializer throws here.
            return value as? T ?: throw NullPointerException("null cannot be cast to non-null type T of ly.img.android.pesdk.backend.operator.rox.RoxOperation.SetupInit")
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return requireValue()
        }

        fun initialize() {
            value = initializer()
        }

        override fun toString(): String {
            return requireValue().toString()
        }

    }

    /**
     * Do the rendering for the operation.
     *
     * @param requested the request this operation should render
     * @param result    a holder for the result texture and bitmap
     */
    protected abstract fun doOperation(requested: OperationRequest, result: OperationResult)


    /**
     * Trigger that this operation should render from scratch and not from cache
     */
    open fun flagAsDirty() {
        isDirty = true
        // The operator passes this on to its listener.
        callback?.onOperationChanged(this)
    }

    /**
     * Gets the cache state of this operation, depending on parent operations. If one parent
     * is not allowed to cache, or there is no parent, this operation is not allowed to cache.
     *
     * @return true if this operation is allowed to cache.
     */
    protected fun getCanCache(): Boolean {
        // Walks the preview predecessors. The first node, which has no predecessor, never caches,
        // and neither does anything after a node that cannot cache.
        return canCache && prevOperation != null && prevOperation!!.getCanCache()
    }

    /**
     * Sets the cache state of this operation.
     *
     * @param canCache  true if this operation is allowed to cache.
     */
    protected fun setCanCache(canCache: Boolean) {
        this.canCache = canCache
    }

    protected abstract val estimatedMemoryConsumptionFactor: Float

    /**
     * Calculates the biggest needed amount of memory of this operation and its previous operations
     *
     * @return the biggest needed amount of memory for a operation
     */
    protected fun getNecessaryMemory(): Float {
        var operation: RoxOperation? = this

        var necessaryMemory = 0f

        do {
            // Takes the largest factor, not the sum, along the preview chain only. For example,
            // factors 1.5, 3 and 2 give 3.
            necessaryMemory = Math.max(necessaryMemory, operation!!.estimatedMemoryConsumptionFactor)
            operation = operation.prevOperation
        } while (operation != null)

        return necessaryMemory

    }

    /**
     * Test if there is a previous operation
     *
     * @return true if there are operation before this operation
     */
    protected fun hasPrevOperation(isExport: Boolean): Boolean {
        return !isExport && prevOperation != null || isExport && prevExportOperation != null
    }

    /**
     * Follows the next operations and returns the last node.
     *
     * @return the last node of the preview chain
     */
    fun last(): RoxOperation {
        var op: RoxOperation = this
        while (op.nextOperation != null) {
            op = op.nextOperation!!
        }
        return op
    }

    /**
     * Follows the next export operations and returns the last node.
     *
     * @return the last node of the export chain
     */
    fun lastAtExport(): RoxOperation {
        var op: RoxOperation = this
        while (op.nextExportOperation != null) {
            op = op.nextExportOperation!!
        }
        return op
    }

    fun setCallback(callback: RoxOperation.Callback) {
        this.callback = callback

    }
}
