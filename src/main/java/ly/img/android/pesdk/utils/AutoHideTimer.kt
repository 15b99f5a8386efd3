package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * A countdown on the UI thread: each [restart] starts it anew, and when it runs out every listener
 * is called once.
 */
class AutoHideTimer {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<() -> Unit>()
    private val timeout = Runnable { listeners.forEach { it() } }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun restart(delayMs: Long) {
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, delayMs)
    }
}
