/*
 * Tracks what the input source turned out to be. When the editor reports ready, onEditorShown
 * starts one background task that runs loadSource and then sends SOURCE_INFO. loadSource reads the
 * Uri from LoadSettings, tries it first as an image and then as a video, and records the result in
 * sourceState. It then sends IS_READY, followed by any broken or unsupported events. The image and
 * video sources are only visible while the config type is PESDK or VESDK, respectively.
 */
package ly.img.android.pesdk.backend.model.state

import composition.VideoPartData
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

import ly.img.android.pesdk.utils.ThreadUtils

import configuration.ConfigType

import model.ImageSize

open class LoadState : ImglyState() {

    enum class SourceState {
        /** The load state of the source is not yet determined */
        UNKNOWN,
        /** The source could not be loaded */
        BROKEN,
        /** The source is a supported image */
        IMAGE,
        /** The source is a video */
        VIDEO,
        /** The source is a motion photo */
        MOTION_PHOTO
    }

    var imageSource: ImageSource? = null
      get() = if (getConfigType() == ConfigType.PESDK) field else null
      private set

    var videoSource: VideoSource? = null
      get() = if (getConfigType() == ConfigType.VESDK) field else null
      private set

    /**
     * Resolved lazily on first use, so the settings only need to exist by the time a load runs.
     */
    private val loadSettings: LoadSettings by lazy { getSettings(LoadSettings::class.java) as LoadSettings }

    /**
     * The load state of the source
     */
    var sourceState = SourceState.UNKNOWN
      private set

    /**
     * Stops repeated ready events from starting more than one load; loadSource clears it
     * afterwards, so a later ready event can load again.
     */
    private var infoRequested = false

    /**
     * True for any settled state, BROKEN included.
     */
    open val isLoaded: Boolean get() = sourceState !== SourceState.UNKNOWN
    open val isBroken: Boolean get() = sourceState === SourceState.BROKEN

    /**
     * For example, a VESDK config whose source loaded as IMAGE counts as unsupported.
     */
    val isUnsupported: Boolean
        get() = (getConfigType() === ConfigType.PESDK && sourceState !== SourceState.IMAGE) ||
            (getConfigType() === ConfigType.VESDK && sourceState !== SourceState.VIDEO)


    /**
     * Falls back from the image size to the rotated video size, and then to ImageSize.ZERO.
     */
    val sourceSize: ImageSize get() = imageSource?.size ?:
                                      videoSource?.fetchFormatInfo()?.rotatedSize ?:
                                      ImageSize.ZERO


    private fun notifyErrors() {
        if (sourceState === SourceState.BROKEN) notifyChange(SOURCE_IS_BROKEN)
        if (isUnsupported) notifyChange(SOURCE_IS_UNSUPPORTED)
    }

    open fun loadSource() {
        val source = loadSettings.source
        // A missing Uri returns at once: no IS_READY and no error events are sent, and
        // infoRequested stays set.
        if (source == null) {
            sourceState = SourceState.BROKEN
            return
        }
        val ims = ImageSource.create(source)
        if (ims.isSupportedImage) {
            imageSource = ims
            sourceState = SourceState.IMAGE
        }
        // The getter hides imageSource outside PESDK, so under VESDK the video path runs even for
        // a supported image and may overwrite the IMAGE state with VIDEO.
        if (imageSource == null) {
            val vs = VideoSource.create(source)
            if (vs.fetchFormatInfo() != null) {
                videoSource = vs
                sourceState = SourceState.VIDEO
                // When the host gave no clips, the loaded video is the composition's one part.
                val composition = getSettings(VideoCompositionSettings::class.java)
                if (vs.sourceType == VideoSource.SOURCE_TYPE.URI && composition.videos.isEmpty()) {
                    composition.addVideo(VideoPartData(vs))
                }
            }
            // Drops any video source left from an earlier load when this load did not end as
            // VIDEO.
            if (sourceState !== SourceState.VIDEO) videoSource = null
        }
        infoRequested = false
        // Neither an image nor a video was recognised.
        if (sourceState === SourceState.UNKNOWN) {
            sourceState = SourceState.BROKEN
        }
        notifyChange(IS_READY)
        notifyErrors()
    }

    protected open fun onEditorShown(editorShowState: EditorShowState) {
        if (editorShowState.isReady() && !infoRequested) {
            infoRequested = true
            // The identity hash gives the task a name unique to this instance.
            val s = "ImageSourcePathLoad" + System.identityHashCode(this)
            object : ThreadUtils.Task(s) {
                override fun run() {
                    loadSource()
                    // Sent from the background thread after loadSource has sent its own events.
                    notifyChange(SOURCE_INFO)
                }
            }.start()
        }
    }

    fun onSourcePreloaded() {
        notifyChange(SOURCE_PRELOADED)
    }

    fun onSourceBroken() {
        notifyChange(SOURCE_IS_BROKEN)
    }

    companion object {
        /**
         * Fired when loading the source has finished.
         */
        const val IS_READY = "LoadState.IS_READY"

        /**
         * Fired after the source info has been loaded in the background.
         */
        const val SOURCE_INFO = "LoadState.SOURCE_INFO"

        /**
         * Fired by [onSourcePreloaded].
         */
        const val SOURCE_PRELOADED = "LoadState.SOURCE_PRELOADED"

        const val SOURCE_IS_BROKEN = "LoadState.SOURCE_IS_BROKEN"

        const val SOURCE_IS_UNSUPPORTED = "LoadState.SOURCE_IS_UNSUPPORTED"
    }
}
