package ly.img.android.pesdk.backend.views

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.views.abstracts.GlView

/**
 * The editor's preview: it renders the operation chain into the stage. While an export runs it
 * renders the export chain, whose save operation shows the exported tiles here.
 */
class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GlView(context, attrs, defStyleAttr), RoxOperator.Listener {

    private val showState: EditorShowState? by lazy { getStateHandler()?.getStateModel(EditorShowState::class.java) }
    private val saveState: EditorSaveState? by lazy { getStateHandler()?.getStateModel(EditorSaveState::class.java) }

    /**
     * Made on the GL thread with the first frame, so its GL objects belong to that thread.
     */
    private var roxOperator: RoxOperator? = null

    /**
     * Renders the export through this view, see [EditorSaveState.startExport].
     */
    fun startExport() {
        requestRender()
    }

    /**
     * An operation changed: the preview (or the next export step) is rendered.
     */
    override fun onChanged() {
        requestRender()
    }

    override fun drawFrame() {
        val stateHandler = getStateHandler() ?: return
        val showState = showState ?: return
        val operator = roxOperator ?: RoxOperator(stateHandler, false).also {
            val classes = showState.operationPoolClasses
            // The save operation belongs to the export chain: the preview chain before it would
            // render as an export.
            it.addOperations(*classes.filterNot { clazz -> RoxSaveOperation::class.java.isAssignableFrom(clazz) }.toTypedArray())
            it.addExportOperations(*classes)
            it.setListener(this)
            roxOperator = it
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (saveState?.isExporting() == true) {
            operator.render(false)
        } else {
            operator.render(true)
            showState.onPreviewRendered()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showState?.setPreviewView(this)
    }

    override fun onDetachedFromWindow() {
        if (showState?.getPreviewView() === this) {
            showState?.setPreviewView(null)
        }
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val location = intArrayOf(0, 0)
        getLocationOnScreen(location)
        showState?.setBounds(location[0], location[1], w, h)
        requestRender()
    }
}
