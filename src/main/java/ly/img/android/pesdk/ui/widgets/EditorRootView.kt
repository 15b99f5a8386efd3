package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout

/**
 * The root view of the editor. While an export runs it takes every touch, so no tool can change
 * the image that is being saved.
 */
class EditorRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateRelativeLayout(context, attrs, defStyleAttr) {

    private var exporting = false
    private var loading = false

    val isBlocked: Boolean get() = exporting || loading

    fun onExportStateChanged(progressState: ProgressState) {
        exporting = progressState.isInProgress()
    }

    fun onLoadingStateChanged(progressState: ProgressState) {
        loading = progressState.isInProgress()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isBlocked || super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = isBlocked || super.onTouchEvent(event)
}
