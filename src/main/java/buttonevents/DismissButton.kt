package buttonevents

import android.content.Context
import android.util.AttributeSet
import app.resources.ImageIds
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.buttons.ToolButton

/**
 * The close button: it leaves the editor without saving, after asking when there are changes. It is shown only while
 * the main menu is up.
 */
class DismissButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ToolButton(context, attrs, defStyleAttr) {

    init {
        if (attrs == null) setCompoundDrawablesWithIntrinsicBounds(ImageIds.imageIconClose, 0, 0, 0)
        setOnClickListener { menuState.onCloseClicked() }
    }

    override fun isShownFor(menuState: UiStateMenu) = menuState.isOnMainMenu
}
