/*
 * Stores the trim window of a video (start, end, minimal and maximal length, mute, end-frame
 * shifting and force-trim mode) as settings properties that can be restored from a Parcel. Every
 * read and write is checked against the duration reported by VideoState. Setters normalise their
 * input: lengths are raised to at least 500 ms, setTrimRange converts units and pulls the start
 * back so the range fits, and setStartTime and setEndTime clamp against the other bound. Callers
 * should read clampedStartTime and clampedEndTime rather than the stored values, because these
 * getters recompute the window on every call. clampedEndTime can also write endTimeValue.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.TimeUtils
import configuration.ToolType

/**
 * Holds the trim settings of the video duration.
 */
open class TrimSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)

            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * Defines the 3 different force trim modes.
     */
    enum class ForceTrim {
        ALWAYS,
        SILENT,
        IF_NEEDED
    }

    /**
     * Defaults to SILENT.
     */
    var forceTrimMode: ForceTrim by ImglySettings.DefaultSettingProperty(
        ForceTrim.SILENT,
        ForceTrim::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        ToolType.TRIM,
        null,
        null,
        null,
        null
    )
    var isMuted: Boolean by ImglySettings.DefaultSettingProperty(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("TrimSettings.MUTE_STATE"),
        null,
        null,
        null,
        null,
        null
    )

    private var allowEndFrameShiftingValue: Boolean by ImglySettings.DefaultSettingProperty(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("TrimSettings.END_FRAME_SHIFTING"),
        null,
        null,
        null,
        null,
        null
    )
    private var startTimeValue: Long by ImglySettings.DefaultSettingProperty(
        0L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("TrimSettings.START_TIME"),
        ToolType.TRIM,
        null,
        null,
        null,
        null
    )
    /**
     * A value of -1 means no end has been stored, so clampedEndTime falls back to the video
     * duration.
     */
    private var endTimeValue: Long by ImglySettings.DefaultSettingProperty(
        -1L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("TrimSettings.END_TIME"),
        ToolType.TRIM,
        null,
        null,
        null,
        null
    )
    /**
     * The default is 500_000_000 ns (500 ms), and the setters never store less than that.
     */
    private var minimalVideoLengthValue: Long by ImglySettings.DefaultSettingProperty(
        500_000_000L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf("TrimSettings.MIN_TIME"),
        ToolType.TRIM,
        null,
        null,
        null,
        null
    )
    /**
     * A value of -1 means there is no upper limit, so maximumTrimLength uses the whole video
     * duration.
     */
    private var maximumVideoLengthInNanosecondsValue: Long by ImglySettings.DefaultSettingProperty(
        -1L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf("TrimSettings.MAX_TIME"),
        ToolType.TRIM,
        null,
        null,
        null,
        null
    )

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * Get the duration of the video.
     */
    val videoDuration: Long
        get() = getSettings(VideoState::class.java).duration

    /**
     * Sets the maximum video length in nanoseconds, at least 500 ms.
     * A negative value removes the limit.
     */
    fun setMaximumVideoLengthInNanoseconds(maxVideoLengthInNanoseconds: Long) {
        // Any non-negative input is raised to 500 ms, so 200 ms and 0 both become 500 ms, while -5
        // becomes -1.
        maximumVideoLengthInNanosecondsValue =
            if (maxVideoLengthInNanoseconds >= 0) maxVideoLengthInNanoseconds.coerceAtLeast(
                500_000_000L
            )
            else -1L
    }

    fun setMaximumVideoLength(maxVideoLength: Long, unit: TimeUnit) {
        setMaximumVideoLengthInNanoseconds(
            TimeUtils.convertTime(
                maxVideoLength,
                unit,
                TimeUnit.NANOSECONDS
            )
        )
    }

    /**
     * Converts the value to nanoseconds and delegates, so the 500 ms floor still applies.
     */
    fun setMinimalVideoLength(maxVideoLength: Long, unit: TimeUnit) {
        setMinimalVideoLengthInNanoseconds(
            TimeUtils.convertTime(
                maxVideoLength,
                unit,
                TimeUnit.NANOSECONDS
            )
        )
    }

    /**
     * Sets the minimal video length in nanoseconds, at least 500 ms.
     */
    fun setMinimalVideoLengthInNanoseconds(minVideoLengthInNanoseconds: Long) {
        minimalVideoLengthValue = minVideoLengthInNanoseconds.coerceAtLeast(500_000_000L)
    }

    /**
     * Set a trim range in the given time unit.
     * The end is the start plus the second value; the start is moved back so the range fits into the video.
     */
    fun setTrimRange(startTime: Long, endTime: Long, unit: TimeUnit) {
        val startNs = TimeUtils.convertTime(startTime, unit, TimeUnit.NANOSECONDS)
        val endNsc = TimeUtils.convertTime(endTime, unit, TimeUnit.NANOSECONDS)
        // The second value is treated as a length. With a 10 s video, a start of 8 s and a length
        // of 4 s, the start becomes min(8, 10 − 4) = 6 s and the end becomes 10 s, which
        // setEndTime may still clamp.
        val startNs2 = startNs.coerceAtMost(videoDuration - endNsc)
        val endNsc2 = endNsc + startNs2
        startTimeValue = startNs2
        setEndTime(endNsc2)
    }

    fun setStartTime(time: Long) {
        var timeCorrected = time
        // The start is kept so that the window before clampedEndTime is between the minimal and
        // maximal length, and never below 0. With an end of 10 s, a minimum of 0.5 s and a maximum
        // of 3 s, the start must lie in [7 s, 9.5 s], so a request for 2 s stores 7 s.
        if (!allowEndFrameShiftingValue) {
            val endTime = clampedEndTime
            timeCorrected = NumberUtils.clamp(
                timeCorrected,
                (endTime - maximumTrimLength).coerceAtLeast(0L),
                (endTime - minimalTrimLength).coerceAtLeast(0L)
            )
        }
        startTimeValue = timeCorrected
    }

    fun setEndTime(time: Long) {
        var timeCorrected = time
        // A non-positive end is stored unchanged and means that the video end is used. If that
        // value is already stored, the method returns without writing anything.
        if (timeCorrected <= 0) {
            if (endTimeValue == timeCorrected) {
                return
            }
        } else if (allowEndFrameShiftingValue) {
            startTimeValue = clampedStartTime
        } else {
            val startTime = startTimeValue
            val duration = videoDuration
            // A negative duration is treated as unknown and leaves the end with no upper cap.
            val max = if (duration >= 0) duration else Long.MAX_VALUE
            timeCorrected =
                NumberUtils.clamp(
                    timeCorrected,
                    (startTime + minimalTrimLength).coerceAtMost(max),
                    (startTime + maximumTrimLength).coerceAtMost(max)
                )
        }
        endTimeValue = timeCorrected
    }

    override fun resetToDefaults() {
        super.resetToDefaults()
        // Start and end are only reset when the trim tool flag is set.
        if (isToolEnabled()) {
            startTimeValue = 0L
            endTimeValue = -1L
        }
    }

    override fun isToolEnabled(): Boolean = isFlagSet(ToolType.TRIM)

    /**
     * The start is kept within [end − maximumTrimLength, end − minimalTrimLength], and neither
     * bound goes below 0.
     */
    val clampedStartTime: Long
        get() {
            val endTime = clampedEndTime
            return NumberUtils.clamp(
                startTimeValue,
                (endTime - maximumTrimLength).coerceAtLeast(0L),
                (endTime - minimalTrimLength).coerceAtLeast(0L)
            )
        }
    val clampedEndTime: Long
        get() {
            val videoDuration = videoDuration
            // A duration of 1 ns or less is treated as unknown, so there is no cap.
            val max = if (videoDuration <= 1L) Long.MAX_VALUE else videoDuration
            val startTime = startTimeValue
            val endTime = endTimeValue
            // Without an end time the video end is used and stored if a maximum length is set.
            val end = if (endTime > 0) endTime else this.videoDuration.also {
                if (maximumVideoLengthInNanosecondsValue != -1L) {
                    setEndTime(it)
                }
            }
            // With a start of 2 s, a minimum of 0.5 s, a maximum of 3 s, a 10 s video and a stored
            // end of 8 s, the bounds are [2.5 s, 5 s], so the result is 5 s.
            return NumberUtils.clamp(
                end,
                (startTime + minimalTrimLength).coerceAtMost(max),
                (startTime + maximumTrimLength).coerceAtMost(max)
            )
        }

    /**
     * Get the end time of the video that will be exported
     *
     * @return the time in nanoseconds
     */
    val effectiveDuration: Long
        get() {
            val clampedEndTime = clampedEndTime
            // If the clamped end is not positive, the full video duration is used instead.
            val endTime = if (clampedEndTime > 0) clampedEndTime else videoDuration
            return endTime
        }

    /**
     * The time with start and end time subtracted
     *
     * @return the time in nanoseconds
     */
    val remainingDuration: Long
        get() = effectiveDuration - clampedStartTime
    /**
     * A positive maximum is clamped between the minimal length and the video duration. For
     * example, a maximum of 20 s on a 10 s video gives 10 s. With no maximum set, the result is
     * the video duration.
     */
    val maximumTrimLength: Long
        get() {
            val value = maximumVideoLengthInNanosecondsValue
            return if (value > 0) NumberUtils.clamp(
                value,
                minimalVideoLengthValue,
                videoDuration
            ) else videoDuration
        }
    val minimalTrimLength: Long
        get() = minimalVideoLengthValue
}
