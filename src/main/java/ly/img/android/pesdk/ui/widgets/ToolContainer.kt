package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * Holds the views of the tool panels: each panel on UiStateMenu's tool stack is attached here
 * when it comes onto the stack. Panels leaving the stack detach themselves.
 */
class ToolContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateRelativeLayout(context, attrs, defStyleAttr) {

    fun onToolStackChanged(menuState: UiStateMenu) {
        for (entry in menuState.toolStack) {
            if (!entry.toolPanel.isAttached()) {
                entry.toolPanel.attach(this)
            }
        }
    }
}
