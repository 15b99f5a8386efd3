package composition

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * One clip of a video composition: a video source, trimmed to [startOffset]..[endOffset] of its
 * own time, placed at [compositionStartTime] of the composition. All times are in nanoseconds.
 */
class CompositionPart(val videoSource: VideoSource) {

    private val listeners = WeakCallSet<CompositionPartListener>()

    /**
     * The duration of the whole source, untrimmed. 0 if the source has no format info.
     */
    val fullDuration: Long by lazy {
        videoSource.fetchFormatInfo()?.durationInNanoseconds ?: 0L
    }

    /**
     * The trim start in the source's own time.
     */
    var startOffset: Long = 0L
        set(value) {
            if (field != value) {
                field = value
                notifyChanged()
            }
        }

    internal var endOffsetValue = -1L

    /**
     * The trim end in the source's own time; the end of the source until it is set.
     */
    var endOffset: Long
        get() = if (endOffsetValue < 0) fullDuration else endOffsetValue
        set(value) {
            if (endOffsetValue != value) {
                endOffsetValue = value
                notifyChanged()
            }
        }

    /**
     * Where the part starts in the composition. Set by the composition that holds the part.
     */
    var compositionStartTime: Long = 0L

    /**
     * Where the part ends in the composition.
     */
    val compositionEndTime: Long
        get() = compositionStartTime + endOffset - startOffset

    /**
     * True if no part follows this one in the composition. Set by the composition that holds the part.
     */
    var isLast: Boolean = false

    /**
     * Converts a composition time into the source's own time.
     */
    fun getTimeInPart(compositionTime: Long): Long = compositionTime - compositionStartTime + startOffset

    /**
     * Converts a time of the source into the composition time.
     */
    fun positionToCompositionTime(partTime: Long): Long = partTime - startOffset + compositionStartTime

    fun addListener(listener: CompositionPartListener) {
        listeners.addCallback(listener)
    }

    fun removeListener(listener: CompositionPartListener) {
        listeners.remove(listener)
    }

    private fun notifyChanged() {
        for (listener in listeners) {
            listener.onPartChanged(this)
        }
    }
}
