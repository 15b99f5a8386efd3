package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * The button that drops the changes of the open tool and leaves it. It is shown only while the open tool is cancelable.
 */
class CancelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ToolButton(context, attrs, defStyleAttr) {

    init {
        if (attrs == null) setCompoundDrawablesWithIntrinsicBounds(R.drawable.imgly_icon_option_close, 0, 0, 0)
        setOnClickListener { menuState.onCancelClicked() }
    }

    override fun isShownFor(menuState: UiStateMenu) = !menuState.isOnMainMenu && menuState.currentToolPanel.isCancelable()
}
