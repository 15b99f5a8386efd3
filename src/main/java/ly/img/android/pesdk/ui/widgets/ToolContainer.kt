package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * Holds the views of the tool panels: each panel on UiStateMenu's tool stack is attached here
 * when it comes onto the stack. Panels leaving the stack detach themselves. Only the panel on top
 * shows: the panels under it are hidden, and shown again when they are on top once more.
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
            // A panel that comes on top for the first time is shown by its own show animation.
            if (entry !== menuState.currentToolEntry) {
                entry.toolPanel.panelView?.visibility = INVISIBLE
            } else if (entry.toolPanel.isInitiated) {
                entry.toolPanel.panelView?.visibility = VISIBLE
            }
        }
    }
}
