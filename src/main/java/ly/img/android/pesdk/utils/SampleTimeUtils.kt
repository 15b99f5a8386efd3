package ly.img.android.pesdk.utils

/**
 * Converts between time in nanoseconds and the position in audio frames at a sample rate.
 */
object SampleTimeUtils {

    private const val NANOS_PER_SECOND = 1_000_000_000L

    /** The frame position at [timeNs], at [sampleRate] frames per second. */
    @JvmStatic
    fun nanosToSamples(timeNs: Long, sampleRate: Int): Long = timeNs * sampleRate / NANOS_PER_SECOND

    /** The time in nanoseconds of the frame position [samples], at [sampleRate] frames per second. */
    @JvmStatic
    fun samplesToNanos(samples: Long, sampleRate: Int): Long = samples * NANOS_PER_SECOND / sampleRate
}
