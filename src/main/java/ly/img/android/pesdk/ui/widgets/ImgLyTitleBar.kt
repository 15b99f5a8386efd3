/*
 * Shows the string of the title resource held by the UiState, centred over the whole bar. Entering
 * and leaving a tool both reread it, so the bar shows whatever UiState reports at that moment.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout
import ly.img.android.pesdk.ui.model.state.UiState

/**
 * The title bar of the editor: shows the title of the tool that is open.
 */
class ImgLyTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateRelativeLayout(context, attrs, defStyleAttr) {

    private val titleView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val title: CharSequence get() = titleView.text

    fun onToolEnter() {
        refreshTitle()
    }

    fun onToolLeave() {
        refreshTitle()
    }

    private fun refreshTitle() {
        val binding = stateHandler.getStateModel(UiState::class.java).title
        // A null title binding clears the text, so the previous tool's title does not stay on
        // screen.
        titleView.text = if (binding != null) context.getString(binding.titleRes) else ""
    }
}
