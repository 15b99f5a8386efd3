package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Formats durations for labels.
 */
object TimeFormatter {
  /**
   * @param nanoseconds a duration
   * @return "m:ss" from one minute on, otherwise seconds with one decimal, e.g. "2.5s"
   */
  @JvmStatic
  fun format(nanoseconds: Long): String {
    val millis = TimeUnit.NANOSECONDS.toMillis(nanoseconds)
    return if (millis >= 60_000) {
      String.format(Locale.ROOT, "%d:%02d", millis / 60_000, (millis / 1000) % 60)
    } else {
      String.format(Locale.ROOT, "%.1fs", millis / 1000.0)
    }
  }
}
