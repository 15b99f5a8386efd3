package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import statehost.StateHandlerHost

/**
 * The button that accepts the changes of the open tool and leaves it. It is shown only while the open tool is acceptable.
 */
class AcceptButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr), StateHandlerHost {

    private val handler: StateHandler = StateHandler.getInstance(context)

    init {
        if (attrs == null) setImageResource(R.drawable.imgly_icon_confirm)
        setOnClickListener { handler.getStateModel(UiStateMenu::class.java).onAcceptClicked() }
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
        visibility = if (!menuState.isOnMainMenu && menuState.currentToolPanel.isAcceptable()) VISIBLE else GONE
    }
}
