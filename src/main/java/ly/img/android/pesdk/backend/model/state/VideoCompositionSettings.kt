package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import composition.CompositionPart
import composition.CompositionPartListener
import composition.VideoPartData
import java.util.concurrent.locks.ReentrantReadWriteLock
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The ordered video parts of a composition. The parts follow each other without gaps: each one
 * starts in the composition where the one before it ends. All times are in nanoseconds.
 */
open class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel), CompositionPartListener {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCompositionSettings> = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel): VideoCompositionSettings = VideoCompositionSettings(source)

            override fun newArray(size: Int): Array<VideoCompositionSettings?> = arrayOfNulls(size)
        }
    }

    private val lock = ReentrantReadWriteLock()
    private val parts = ArrayList<CompositionPart>()
    private var listChanged = false
    private var startTimeChanged = false

    init {
        if (parcel != null) {
            repeat(parcel.readInt()) {
                val part = CompositionPart(parcel.readParcelable(VideoSource::class.java.classLoader)!!)
                part.startOffset = parcel.readLong()
                part.endOffsetValue = parcel.readLong()
                part.addListener(this)
                parts.add(part)
            }
            updateStartTimes()
        }
    }

    /**
     * The parts in their order. Read them between [lockRead] and [unlockRead] while other threads may change them.
     */
    val videos: List<CompositionPart>
        get() = parts

    fun lockRead() {
        lock.readLock().lock()
    }

    fun unlockRead() {
        lock.readLock().unlock()
    }

    /**
     * Starts a batch of changes: until the matching [endUpdate], no other thread reads or changes
     * the parts and no event is sent.
     */
    fun beginUpdate() {
        lock.writeLock().lock()
    }

    fun endUpdate() {
        lock.writeLock().unlock()
        sendEvents()
    }

    /**
     * Appends a part for the given video at the end of the composition.
     */
    fun addVideo(video: VideoPartData) {
        edit {
            val part = CompositionPart(video.videoSource)
            part.addListener(this)
            parts.add(part)
            listChanged = true
        }
    }

    /**
     * Moves the part to [position] of the list.
     */
    fun moveVideo(video: CompositionPart, position: Int) {
        edit {
            if (parts.remove(video)) {
                parts.add(position.coerceIn(0, parts.size), video)
                listChanged = true
            }
        }
    }

    /**
     * Takes over the changed trim bounds of the part.
     */
    fun updatePart(part: CompositionPart?) {
        if (part != null) {
            edit { listChanged = true }
        }
    }

    /**
     * Finds the part that plays at [nanoTime] of the composition and returns the part [offset]
     * places after it, or null if there is none. A time on the border of two parts belongs to the
     * later one; with [inclusiveEnd] the end of the last part still belongs to it.
     */
    fun findPart(nanoTime: Long, offset: Int = 0, inclusiveEnd: Boolean = false): CompositionPart? {
        lockRead()
        try {
            var index = parts.indexOfFirst { nanoTime >= it.compositionStartTime && nanoTime < it.compositionEndTime }
            if (index < 0 && inclusiveEnd && parts.isNotEmpty() && nanoTime == parts.last().compositionEndTime) {
                index = parts.size - 1
            }
            return if (index < 0) null else parts.getOrNull(index + offset)
        } finally {
            unlockRead()
        }
    }

    override fun onPartChanged(part: CompositionPart) {
        edit { }
    }

    /** The loaded video alone and untrimmed, as the editor adds it when the host gave no clips, is no change. */
    override fun hasNonDefaults(): Boolean = parts.size > 1 || parts.any {
        it.videoSource.uri != getSettings(LoadState::class.java).videoSource?.uri || it.startOffset != 0L || it.endOffset != it.fullDuration
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        lockRead()
        try {
            dest.writeInt(parts.size)
            for (part in parts) {
                dest.writeParcelable(part.videoSource, flags)
                dest.writeLong(part.startOffset)
                dest.writeLong(part.endOffsetValue)
            }
        } finally {
            unlockRead()
        }
    }

    /**
     * Changes the parts under the write lock, then places them one after another again.
     */
    private inline fun edit(block: () -> Unit) {
        beginUpdate()
        try {
            block()
            updateStartTimes()
        } finally {
            endUpdate()
        }
    }

    private fun updateStartTimes() {
        var time = 0L
        for ((index, part) in parts.withIndex()) {
            if (part.compositionStartTime != time) {
                part.compositionStartTime = time
                startTimeChanged = true
            }
            part.isLast = index == parts.size - 1
            time = part.compositionEndTime
        }
    }

    /**
     * Sends the collected events once no update is open any more.
     */
    private fun sendEvents() {
        if (lock.isWriteLocked) return
        if (listChanged) {
            listChanged = false
            notifyChange("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        }
        if (startTimeChanged) {
            startTimeChanged = false
            notifyChange("VideoCompositionSettings.VIDEO_START_TIME")
        }
    }
}
