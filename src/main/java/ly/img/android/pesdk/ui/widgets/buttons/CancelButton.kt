package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import statehost.StateHandlerHost

/**
 * The button that drops the changes of the open tool and leaves it. It is shown only while the open tool is cancelable.
 */
class CancelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr), StateHandlerHost {

    private val handler: StateHandler = StateHandler.getInstance(context)

    init {
        if (attrs == null) setImageResource(R.drawable.imgly_icon_option_close)
        setOnClickListener { handler.getStateModel(UiStateMenu::class.java).onCancelClicked() }
    }

    override fun getStateHandler(): StateHandler = handler

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        handler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.unregister(this)
    }

    fun onToolStackChanged(menuState: UiStateMenu) {
        visibility = if (!menuState.isOnMainMenu && menuState.currentToolPanel.isCancelable()) VISIBLE else GONE
    }
}
