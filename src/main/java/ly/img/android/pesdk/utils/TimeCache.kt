package ly.img.android.pesdk.utils

import java.util.ArrayDeque
import java.util.TreeMap

/**
 * Values keyed by a time, holding at most [capacity] of them; the oldest entry goes first.
 */
class TimeCache<T>(private val capacity: Int) {
  private val entries = TreeMap<Long, T>()
  private val order = ArrayDeque<Long>()

  class Entry<T>(val time: Long, val value: T)

  fun put(time: Long, value: T) {
    if (entries.put(time, value) == null) {
      order.addLast(time)
      while (entries.size > capacity) {
        entries.remove(order.pollFirst())
      }
    }
  }

  operator fun get(time: Long): T? = entries[time]

  /** @return the entry whose time is closest to [time], or null if the cache is empty. */
  fun nearestEntry(time: Long): Entry<T>? {
    val lower = entries.floorEntry(time)
    val higher = entries.ceilingEntry(time)
    val nearest = when {
      lower == null -> higher
      higher == null -> lower
      time - lower.key <= higher.key - time -> lower
      else -> higher
    } ?: return null
    return Entry(nearest.key, nearest.value)
  }
}
