/*
 * Converts durations between time units and formats them as minutes, seconds and tenths,
 * truncating any smaller remainder.
 */
package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtils {
    @JvmStatic
    fun convertTime(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)

    /** A duration as minutes, seconds and tenths, e.g. "1:05.3". */
    @JvmStatic
    fun formatTime(value: Long, unit: TimeUnit): String {
        val tenths = unit.toMillis(value) / 100
        // For 65,300 ms: tenths is 653, so minutes 653/600 = 1, seconds 65 % 60 = 5, tenth 3,
        // giving "1:05.3".
        return String.format(Locale.ROOT, "%d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10)
    }
}
