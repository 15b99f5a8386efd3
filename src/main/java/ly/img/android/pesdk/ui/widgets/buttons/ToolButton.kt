package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import statehost.StateHandlerHost

/**
 * A button of the title bar, an icon with its word, that acts on the open tool or on the editor: it is shown only while
 * [isShownFor] the tool stack, and gets the tool stack changes through [ToolButtonCalls].
 */
abstract class ToolButton(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : AppCompatButton(context, attrs, defStyleAttr), StateHandlerHost {

    private val handler: StateHandler = StateHandler.getInstance(context)

    protected val menuState: UiStateMenu get() = handler.getStateModel(UiStateMenu::class.java)

    protected abstract fun isShownFor(menuState: UiStateMenu): Boolean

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
        visibility = if (isShownFor(menuState)) VISIBLE else GONE
    }
}
