package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ProgressBar
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout

/**
 * A busy indicator over the editor, shown while an export is running.
 */
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateRelativeLayout(context, attrs, defStyleAttr) {

    init {
        addView(ProgressBar(context).apply { isIndeterminate = true }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
        gravity = Gravity.CENTER
        visibility = GONE
    }

    fun onProgressStateChanged(progressState: ProgressState) {
        visibility = if (progressState.isInProgress()) VISIBLE else GONE
    }

    /**
     * Progress of a running export keeps the indicator on screen.
     */
    fun onExportProgress(progressState: ProgressState) {
        onProgressStateChanged(progressState)
    }
}
