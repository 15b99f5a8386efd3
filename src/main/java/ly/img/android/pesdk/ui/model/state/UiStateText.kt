package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * What the user last chose in the text tool (colours and alignment), kept for the session so that
 * the next new text starts with it. Null until the user chooses; then [UiConfigText]'s defaults
 * apply.
 */
class UiStateText : ImglyState() {

    private var foregroundColor: Int? = null
    private var backgroundColor: Int? = null

    var alignment: Paint.Align? = null

    fun getForegroundColor(): Int? = foregroundColor

    fun setForegroundColor(color: Int) {
        foregroundColor = color
    }

    fun getBackgroundColor(): Int? = backgroundColor

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }
}
