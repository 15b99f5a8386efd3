/*
 * Shows a yes/no overlay inflated from a layout, adds it to a root ViewGroup with a fade-in and
 * removes it once any button is pressed. The positive button reports true, while the negative and
 * dismiss buttons report false, and the listener is called before removal. The parent field marks
 * the overlay as attached and prevents a second add. dismissFrom finds a shown overlay by its
 * fixed id and runs the "no" path.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import callbacks.Callback1
import identifiers.ViewIds
import resourceids.LayoutIds
import resourceids.LayoutIds2

open class ChoiceOverlayView(context: Context) : RelativeLayout(context) {
    private var parent: ViewGroup? = null
    private var listener: ChoiceListener? = null

    private val noClickListener = View.OnClickListener { onNoClicked(it) }
    private val yesClickListener = View.OnClickListener { onYesClicked(it) }

    init {
        View.inflate(context, LayoutIds2.choiceOverlay, this).apply {
            // The dismiss button shares the "no" listener, so closing the overlay counts as a
            // refusal.
            findViewById<View>(LayoutIds.positiveButton).setOnClickListener(yesClickListener)
            findViewById<View>(LayoutIds.negativeButton).setOnClickListener(noClickListener)
            findViewById<View>(LayoutIds.dismissButton).setOnClickListener(noClickListener)
        }
    }

    private fun onYesClicked(view: View) {
        listener?.onChoice(true)
        dismiss()
    }

    private fun onNoClicked(view: View) {
        listener?.onChoice(false)
        dismiss()
    }

    /**
     * A second call does nothing, because parent is already null.
     */
    open fun dismiss() {
        parent?.removeView(this)
        parent = null
    }

    /**
     * Wraps the callback in a ChoiceListener, replaces any earlier listener and returns this so
     * calls can be chained.
     */
    open fun setListener(listener: Callback1<Boolean>) = this.also {
        this.listener = object : ChoiceListener {
            override fun onChoice(choice: Boolean) {
                listener.invoke(choice)
            }
        }
    }

    /**
     * The cast throws if rootView is not a ViewGroup, and nothing happens while the overlay is
     * already attached.
     */
    open fun attachTo(rootView: View) {
        if (parent == null) {
            rootView as ViewGroup

            // The fixed id is how dismissFrom finds the overlay later.
            id = ViewIds.choiceOverlayId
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

    open fun show(rootView: View, title: String? = null, message: String? = null, positiveText: String? = null, negativeText: String? = null) {
        // A null argument keeps the layout's current text. The texts are updated even when the
        // overlay is already shown, though attachTo then does nothing.
        title?.let { findViewById<TextView>(LayoutIds.title)?.text = title }
        message?.let { findViewById<TextView>(LayoutIds.message)?.text = message }
        positiveText?.let { findViewById<TextView>(LayoutIds.positiveButton)?.text = positiveText }
        negativeText?.let { findViewById<TextView>(LayoutIds.negativeButton)?.text = negativeText }

        attachTo(rootView)
    }

    interface ChoiceListener {
        fun onChoice(choice: Boolean)
    }

    companion object {
        /**
         * Dismisses the overlay shown in the given root view as if "no" was clicked.
         * Returns true if an overlay was found.
         */
        fun dismissFrom(rootView: View): Boolean {
            // The safe cast gives null when no view has the id or the view found is of another
            // type.
            val view = (rootView as ViewGroup).findViewById<View>(ViewIds.choiceOverlayId) as? ChoiceOverlayView
            // run yields Unit when an overlay is found, so a non-null result means one was
            // dismissed and its listener got false.
            return view?.run { noClickListener.onClick(view) } != null
        }
    }
}
