package ly.img.android.pesdk.backend.model.state

import composition.CompositionPart
import composition.CompositionPartListener
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.Timeline

/**
 * The main state of the whole video.
 */
open class VideoState : ImglyState(), CompositionPartListener {

    private val loadStateLazy = lazy { getSettings(LoadState::class.java) }
    private val trimSettingsLazy = lazy { getSettings(TrimSettings::class.java) }

    private val timeline = Timeline()

    /**
     * Checks if the state is awaiting for the first
     * [onVideoReady()][onVideoReady] call.
     */
    private var awaitingReady = true
    private var currentVideo: CompositionPart? = null
    private var presentationTime: Long = 0
    private var cachedDuration = -1L
    private var previewEnabled = true
    private var trimStartTime: Long = 0
    private var trimEndTime: Long = 0
    @Volatile
    private var previewAvailable = true
    private var seekExact = false
    private var seeking = false
    private var previewBlocked = false
    private var requestedSeekTime = -1L
    private val loadState: LoadState get() = loadStateLazy.value
    private val trimSettings: TrimSettings get() = trimSettingsLazy.value

    private fun resetTimelineToTrim() {
        trimStartTime = 0
        // A trimEndTime of -1 marks that the timeline follows the trim settings. onTimelineUpdate
        // refreshes the range only in that case, so a selected part's bounds are kept.
        trimEndTime = -1
        timeline.setRange(trimSettings.clampedStartTime, trimSettings.clampedEndTime)
    }

    private fun setTrimBounds(startTime: Long, endTime: Long) {
        trimStartTime = startTime
        trimEndTime = endTime
        timeline.setRange(trimStartTime, trimEndTime)
    }

    private fun updateTimeline() {
        // The timeline advances only while the preview is allowed and no seek is running.
        if (canPreview() && !seeking) {
            timeline.resume()
        } else {
            timeline.pause()
        }
    }

    /**
     * The duration of the complete composition in nanoseconds.
     * This value is the length of the entire video and might be longer than [trim clamped end time][TrimSettings.clampedEndTime]
     */
    val duration: Long
        get() {
            // -1 means unknown. The source is asked again on every read until it returns format
            // info, and without a source the value stays -1.
            if (cachedDuration == -1L) {
                val source: VideoSource? = loadState.videoSource
                if (source != null) {
                    source.fetchFormatInfo()?.let {
                        cachedDuration = it.durationInNanoseconds
                    }
                }
            }

            return cachedDuration
        }

    /**
     * The virtual clamped currentTime in nanoseconds.
     */
    val currentTime: Long
        get() {
            // Example: a presentation time of 1 s with a trim start of 2 s gives 3 s.
            return presentationTime + trimSettings.clampedStartTime
        }

    /**
     * The presentation time in nanoseconds, relative to the trim start.
     *
     * @see [currentTime]
     */
    fun getPresentationTime(): Long {
        return presentationTime
    }

    /**
     * Gets the video that is currently selected.
     */
    fun getCurrentVideo(): CompositionPart? {
        return currentVideo
    }

    /**
     * Returns `true` if the state is awaiting the first call of
     * [onVideoReady()][onVideoReady]
     */
    val isAwaitingReady: Boolean
        get() = awaitingReady

    /**
     * Returns true if the preview is available and not broken.
     */
    val isPreviewAvailable: Boolean
        get() = previewAvailable

    /**
     * Returns true if the video composition is in an seeking state.
     */
    val isSeeking: Boolean
        get() = seeking

    /**
     * A seek could be exact or inexact.
     * This flag will be updated if any start seek function will be called.
     *
     * @return true if the current seek was requested as exact seek.
     */
    val isSeekExact: Boolean
        get() = seekExact

    /**
     * Use this function to get "previewTime" if you are in "seek mode".
     * @see startSeek
     * @see canPreview
     */
    val timelinePosition: Long
        get() {
            return timeline.currentTime()
        }

    /**
     * @return true if the preview can run if [startPreview] or [startSeek]
     * gets called
     */
    fun canPreview(): Boolean {
        return previewEnabled && !previewBlocked
    }

    fun setCurrentVideo(video: CompositionPart?) {
        if (currentVideo != video) {
            currentVideo?.removeListener(this)
            currentVideo = video
            if (video != null) {
                // The listener is registered before onPartChanged, which sets the timeline range
                // to the part's bounds.
                video.addListener(this)
                onPartChanged(video)
                // An absolute timeline seeks to where the part starts; a relative one starts at 0.
                if (!timeline.isRelative()) {
                    timeline.seekTo(video.startOffset)
                } else {
                    timeline.seekTo(0)
                }
            } else {
                // With no part selected, the range goes back to the trim settings and playback
                // rewinds.
                resetTimelineToTrim()
                timeline.seekTo(0)
            }
            notifyChange("VideoState.VIDEO_SELECTED")
        }
    }

    fun onVideoBroken(video: CompositionPart) {
        notifyChange(
            if (loadState.videoSource == video.videoSource) {
                loadState.onSourceBroken()
                "VideoState.SOURCE_VIDEO_BROKEN"
            } else {
                "VideoState.VIDEO_BROKEN"
            }
        )
    }

    fun onVideoReady() {
        // Only the first ready call rewinds to 0; every call still notifies.
        if (awaitingReady) {
            updatePreviewTime(0)
            awaitingReady = false
        }
        notifyChange("VideoState.VIDEO_READY")
    }

    protected fun onSourceChanged() {
        // The duration is cleared so the next read fetches it from the new source.
        cachedDuration = -1
        setCurrentVideo(null)
    }

    protected fun onStateReset() {
        updatePreviewTime(0)
        previewAvailable = true
        setPresentationTime(0)
    }

    protected fun onTimelineUpdate() {
        if (trimEndTime <= 0) {
            timeline.setRange(trimSettings.clampedStartTime, trimSettings.clampedEndTime)
        }
    }

    fun setCachedDuration(cachedDuration: Long) {
        this.cachedDuration = cachedDuration
    }

    fun setPreviewAvailable(canBePlayed: Boolean) {
        previewAvailable = canBePlayed
    }

    fun setPresentationTime(presentationTime: Long) {
        // Nothing is sent when the time is unchanged.
        if (this.presentationTime == presentationTime) return
        this.presentationTime = presentationTime
        notifyChange("VideoState.PRESENTATION_TIME")
    }

    /**
     * Sets the "preview time" to the given [time] and requests a seek to the given [time].
     *
     * @param time The time in nanoseconds you want to seek to.
     */
    fun requestSeek(time: Long) {
        requestedSeekTime = time
        timeline.seekTo(time)
        notifyChange("VideoState.REQUEST_SEEK")
    }

    /**
     * Starts a seek of all video and audio components.
     *
     * @param stopPreview true if the current preview should be stopped, otherwise the timeline is only paused.
     * @param seekExact is true if the exact seek is needed.
     */
    open fun startSeek(stopPreview: Boolean = true, seekExact: Boolean = false) {
        if (canPreview()) {
            // Stopping disables the preview until startPreview is called. Only pausing keeps it
            // enabled, so stopSeek resumes playback.
            if (stopPreview) {
                stopPreview()
            } else {
                timeline.pause()
            }
        }

        seeking = true
        this.seekExact = seekExact
        notifyChange("VideoState.SEEK_START")
    }

    /**
     * Starts the preview of the video composition.
     */
    open fun startPreview() {
        previewEnabled = true
        updateTimeline()
        notifyChange("VideoState.VIDEO_START")
    }

    override fun onPartChanged(part: CompositionPart) {
        // The changed part is ignored, and the bounds always come from the current video.
        val currentVideo = this.currentVideo ?: return
        setTrimBounds(currentVideo.startOffset, currentVideo.endOffset)
    }

    /**
     * Stops the seek and resume preview if enabled.
     */
    open fun stopSeek() {
        seeking = false
        seekExact = false
        updateTimeline()
        notifyChange("VideoState.SEEK_STOP")
    }

    /**
     * Stops the preview of the video composition. [startPreview]
     */
    open fun stopPreview() {
        previewEnabled = false
        updateTimeline()
        notifyChange("VideoState.VIDEO_STOP")
    }

    /**
     * Updates the timeline time.
     *
     * @param currentTime The new time in nanoseconds
     * @param previewAll true to play from [currentTime], false to pause at it
     */
    fun updatePreviewTime(currentTime: Long, previewAll: Boolean = canPreview()) {
        if (previewAll) {
            timeline.play(currentTime)
        } else {
            timeline.pause(currentTime)
        }
    }

    /**
     * Requests the next frame.
     */
    open fun requestNextFrame() {
        notifyChange("VideoState.REQUEST_NEXT_FRAME")
    }
}
