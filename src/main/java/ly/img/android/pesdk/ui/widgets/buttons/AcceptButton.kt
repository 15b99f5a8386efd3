package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * The button that accepts the changes of the open tool and leaves it. It is shown only while the open tool is acceptable.
 */
class AcceptButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ToolButton(context, attrs, defStyleAttr) {

    init {
        if (attrs == null) setCompoundDrawablesWithIntrinsicBounds(R.drawable.imgly_icon_confirm, 0, 0, 0)
        setOnClickListener { menuState.onAcceptClicked() }
    }

    override fun isShownFor(menuState: UiStateMenu) = !menuState.isOnMainMenu && menuState.currentToolPanel.isAcceptable()
}
