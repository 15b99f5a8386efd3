package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * A one-shot timer that can be restarted: [triggerDelayed] calls the listener once after the delay,
 * and a new call before that moves the call to the new delay.
 *
 * @param looper the thread the listener runs on; null runs it on the main thread
 */
class DelayedTrigger(looper: Looper?) {

    private val handler = Handler(looper ?: Looper.getMainLooper())
    private var listener: (() -> Unit)? = null

    private val trigger = Runnable { listener?.invoke() }

    /**
     * @return this
     */
    fun setListener(listener: () -> Unit): DelayedTrigger {
        this.listener = listener
        return this
    }

    /**
     * Calls the listener after [delayInMilliseconds], dropping a call that is still waiting.
     */
    fun triggerDelayed(delayInMilliseconds: Int) {
        handler.removeCallbacks(trigger)
        handler.postDelayed(trigger, delayInMilliseconds.toLong())
    }
}
