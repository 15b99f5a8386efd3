/*
 * A preview view that sends its on-screen position and size to showState whenever its size
 * changes, and passes reset, fit and centre requests to showState's crop methods.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

class EditorPreview(context: Context, attrs: AttributeSet?) : ShowStateView(context, attrs) {
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val location = intArrayOf(0, 0)
        getLocationOnScreen(location)
        showState.setBounds(location[0], location[1], w, h)
    }

    fun resetZoom() = showState.fitCropToSettings(false)
    fun fitContent() = showState.fitCropToSettings(true)
    fun centerContent() = showState.refreshCrop()
}
