package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.NumberUtils

open class AudioOverlaySettings(
    /**
     * Creates an instance of the contents recovered from the parcel
     *
     * @param parcel The parcel you want to recover the settings from
     */
    parcel: Parcel?
) : ImglySettings(parcel) {
    /**
     * The audio track that is set as audio overlay, or null if none is set.
     */
    var audioOverlay: AudioTrackAsset? by audioOverlay()

    /**
     * The start time of the audio overlay in nanoseconds.
     */
    var startInNanoseconds: Long by startInNanoseconds()
    /**
     * Kept private so every write goes through setAudioLevel and its clamp.
     */
    private var audioLevelValue: Float by audioLevelValue()

    constructor() : this(null as Parcel?)

    override fun resetToDefaults() {
        super.resetToDefaults()
        // When the tool is disabled, start time, overlay and level keep their values after the
        // base reset.
        if (isToolEnabled()) {
            startInNanoseconds = 0 // Reset start time of the audio track
            audioOverlay = null // Reset the audio overlay
            // Goes through the setter so the reset value is clamped like any other.
            setAudioLevel(0f) // Reset the audio level
        }
    }

    /**
     * Sets the audio level of the audio overlay, clamped between `-1f` and `1f`.
     *
     * @param audioLevel the new audio level
     */
    fun setAudioLevel(audioLevel: Float) {
        // Clamps out-of-range input. For example, 1.5f is stored as 1f and -3f as -1f.
        audioLevelValue = NumberUtils.clamp(audioLevel, -1f, 1f)
    }

    /**
     * Return the audio level, a value between `-1f` and `1f`.
     *
     * @return The level of the selected audio overlay
     */
    fun getAudioLevel(): Float {
        return audioLevelValue
    }

    /**
     * Return duration for the selected audio overlay. If no audio overlay is set, 0 will be returned.
     *
     * @return duration of the selected audio overlay
     */
    fun getAudioDurationInNanoseconds(): Long {
        // Returns 0 when there is no overlay, no audio source or no format info. Format info is
        // fetched again on every call and is not cached here.
        val audioFormatInfo = audioOverlay?.audioSource?.fetchFormatInfo() ?: return 0L

        return audioFormatInfo.durationInNanoseconds
    }

    companion object {
        /**
         * Creates an instance of [AudioOverlaySettings]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> =
            object : Parcelable.Creator<AudioOverlaySettings> {
                override fun createFromParcel(`in`: Parcel): AudioOverlaySettings {
                    return AudioOverlaySettings(`in`)
                }

                override fun newArray(size: Int): Array<AudioOverlaySettings?> {
                    return arrayOfNulls(size)
                }
            }

        private fun audioOverlay() = ImglySettings.DefaultSettingProperty<AudioTrackAsset?>(
            null,
            AudioTrackAsset::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf(
                "AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"
            ),
            null, null, null, null, null
        )

        /**
         * Uses the boxed Long class because the property holds its value as an object.
         */
        private fun startInNanoseconds() = ImglySettings.DefaultSettingProperty(
            0L,
            Long::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(
                "AudioOverlaySettings.START_TIME"
            ),
            null, null, null, null, null
        )

        private fun audioLevelValue() = ImglySettings.DefaultSettingProperty(
            0f,
            Float::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf(
                "AudioOverlaySettings.AUDIO_LEVEL"
            ),
            null, null, null, null, null
        )
    }
}
