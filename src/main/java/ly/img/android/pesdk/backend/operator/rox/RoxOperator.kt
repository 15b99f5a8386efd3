/*
 * Keeps one operation instance per class and wires the instances into two singly linked chains,
 * one for preview and one for export. Each add call rebuilds its chain from scratch but reuses
 * instances created earlier, so a class listed in both chains is one shared object. Rendering
 * starts at a chain head, which forwards to that chain's last node. Operation changes reach the
 * listener through onOperationChanged, and release frees GL resources before unregistering each
 * instance from the state handler.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Builds the preview and export chains of operations and renders them.
 * Notifies its listener when one of the operations has changed.
 */
class RoxOperator(private val stateHandler: StateHandler, private val headless: Boolean) : GlObject(), RoxOperation.Callback {

    interface Listener {
        fun onChanged()
    }

    private val operationsByClass = LinkedHashMap<Class<*>, RoxOperation>()
    private var firstOperation: RoxOperation? = null
    private var firstExportOperation: RoxOperation? = null

    private var listener: Listener? = null

    /**
     * Appends after the current tail, which is found by walking from the head; an empty chain
     * takes the operation as its head.
     */
    private fun link(operation: RoxOperation?, export: Boolean) {
        if (export) {
            if (firstExportOperation != null) {
                firstExportOperation!!.lastAtExport().nextExportOperation = operation
            } else {
                firstExportOperation = operation
            }
        } else {
            if (firstOperation != null) {
                firstOperation!!.last().nextOperation = operation
            } else {
                firstOperation = operation
            }
        }
    }

    /**
     * Only the first request for a class calls its no-arg constructor; later calls return the same
     * instance with its state handler, callback and headless flag already set.
     */
    private fun getOrCreate(clazz: Class<*>): RoxOperation {
        return operationsByClass[clazz] ?: run {
            val roxOperation = clazz.newInstance() as RoxOperation
            roxOperation.bindStateHandler(stateHandler)
            roxOperation.setCallback(this)
            roxOperation.isHeadlessRendered = headless
            stateHandler.register(roxOperation)
            operationsByClass[clazz] = roxOperation
            roxOperation
        }
    }

    private fun setOperations(operations: Array<out Class<*>>, export: Boolean) {

        if (export) {
            firstExportOperation = null
        } else {
            firstOperation = null
        }

        for (clazz in operations) {
            val opr = getOrCreate(clazz)
            // Clearing the old successor stops a reused operation from still pointing into an
            // earlier chain once it becomes the tail.
            if (export) opr.nextExportOperation = null else opr.nextOperation = null
            link(opr, export)
        }
    }

    override fun onOperationChanged(operation: RoxOperation) {
        listener?.onChanged()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun addExportOperations(vararg operations: Class<*>) {
        setOperations(operations, true)
    }

    fun addOperations(vararg operations: Class<*>) {
        setOperations(operations, false)
    }

    /**
     * Registers every operation with the state handler again.
     */
    override fun onRebound() {
        super.onRebound()
        for (entry in operationsByClass) {
            entry.let {
                stateHandler.register(it.value)
            }
        }
    }

    override fun onRelease() {
        // Off a GlThread the release is queued, so it may run after the unregister loop below; if
        // no GL thread is returned, nothing is queued.
        if (Thread.currentThread() is GlThread) {
            for (operation in operationsByClass.values) {
                operation.releaseGlContext()
            }
        } else {
            ThreadUtils.glThread()?.queueEvent {
                for (operation in operationsByClass.values) {
                    operation.releaseGlContext()
                }
            }
        }

        for (operation in operationsByClass.values) {
            operation.onOperatorReleased()
            stateHandler.unregister(operation)
        }
    }

    /**
     * A missing head makes the when yield null and throws; a successful render yields Unit, which
     * is not null.
     */
    fun render(isPreviewMode: Boolean) {
        when (isPreviewMode) {
            true -> {
                firstOperation?.render(true)
            }
            false -> {
                firstExportOperation?.render(false)
            }
        }.apply {
            if (this == null) throw RuntimeException("Operator can't render, because it has no Operations")
        }
    }
}
