package buttonevents

import android.content.Context
import android.util.AttributeSet
import app.resources.ImageIds
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.buttons.ToolButton

/**
 * The save button: it exports the edited photo or video and hands the result to the host. It is shown only while
 * the main menu is up.
 */
class ConfirmButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ToolButton(context, attrs, defStyleAttr) {

    init {
        if (attrs == null) setCompoundDrawablesWithIntrinsicBounds(ImageIds.imageIconCheck, 0, 0, 0)
        setOnClickListener { menuState.onSaveClicked() }
    }

    override fun isShownFor(menuState: UiStateMenu) = menuState.isOnMainMenu
}
