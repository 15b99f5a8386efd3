package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the editor is busy with an export. The UI blocks closing and saving while it is, and
 * shows a progress view from [EXPORT_START] to [EXPORT_FINISH].
 */
class ProgressState : ImglyState() {

    /**
     * Hears the start and the end of an export; see [addListener].
     */
    fun interface ProgressListener {
        fun onProgressStateChanged(progressState: ProgressState)
    }

    @Volatile
    private var inProgress = false

    private val listeners = CopyOnWriteArrayList<ProgressListener>()

    fun isInProgress(): Boolean = inProgress

    /**
     * The listener hears the start and the end of the current export; it is dropped at the end.
     */
    fun addListener(listener: ProgressListener) {
        listeners.addIfAbsent(listener)
    }

    /**
     * An export starts.
     */
    fun start() {
        inProgress = true
        notifyChange(EXPORT_START)
        listeners.forEach { it.onProgressStateChanged(this) }
    }

    /**
     * The export ended, done or not.
     */
    fun stop() {
        inProgress = false
        notifyChange(EXPORT_FINISH)
        val finished = ArrayList(listeners)
        listeners.clear()
        finished.forEach { it.onProgressStateChanged(this) }
    }

    /**
     * The export is done.
     */
    fun complete() {
        stop()
    }

    companion object {
        const val EXPORT_START = "ProgressState.EXPORT_START"
        const val EXPORT_FINISH = "ProgressState.EXPORT_FINISH"
    }
}
