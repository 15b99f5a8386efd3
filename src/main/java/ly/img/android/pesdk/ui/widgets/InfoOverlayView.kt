/*
 * Shows a one-answer info overlay inflated from a layout and fades it in over a root ViewGroup.
 * Both the positive and the dismiss buttons report true to the listener and then detach the
 * overlay. The texts are set only in show, and only while the overlay is not attached, so calling
 * show again while it is visible changes nothing. The cast in show throws if the root is not a
 * ViewGroup.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import callbacks.Callback1
import identifiers.ViewIds
import resourceids.LayoutIds
import resourceids.LayoutIds2

class InfoOverlayView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private var listener: InfoListener? = null

    private val clickListener = View.OnClickListener { onPositiveClicked(it) }

    init {
        View.inflate(context, LayoutIds2.infoOverlay, this).apply {
            findViewById<View>(LayoutIds.positiveButton).setOnClickListener(clickListener)
            findViewById<View>(LayoutIds.dismissButton).setOnClickListener(clickListener)
        }
    }

    private fun onPositiveClicked(view: View) {
        listener?.onResult(true)
        detach()
    }

    /**
     * Non-null only while the overlay is attached, and it is what stops show from adding the view
     * twice.
     */
    private var parent: ViewGroup? = null

    private fun detach() {
        parent?.removeView(this)
        parent = null
    }

    /**
     * Wraps the callback in an InfoListener, replaces any earlier one and returns this for
     * chaining.
     */
    fun setListener(listener: Callback1<Boolean>) = this.also {
        this.listener = object : InfoListener {
            override fun onResult(result: Boolean) {
                listener.invoke(result)
            }
        }
    }

    fun show(title: String, content: String, rootView: View) {
        if (parent == null) {
            rootView as ViewGroup

            findViewById<TextView>(LayoutIds.title)?.text = title
            findViewById<TextView>(LayoutIds.message)?.text = content

            // The id is set on each attach, so the root can look the overlay up.
            id = ViewIds.infoOverlayId
            rootView.addView(this)
            parent = rootView

            // Animation
            alpha = 0f

            val animation = AnimatorSet()
            animation.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", alpha, 1f)
            )
            animation.duration = 300
            animation.start()
        }
    }

    interface InfoListener {
        fun onResult(result: Boolean)
    }
}
