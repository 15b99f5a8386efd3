package ly.img.android.pesdk.utils

/**
 * A playback clock in nanoseconds. While it plays, its time runs with the system clock and loops
 * inside the range given by [setRange]; while paused, it stands still.
 *
 * @param relative true if the times given to and returned by the timeline count from the range start.
 */
class Timeline(private val relative: Boolean = false) {

    private var rangeStart = 0L
    private var rangeEnd = Long.MAX_VALUE
    private var playing = false

    /** The absolute time at [anchorNanos]. */
    private var anchorTime = 0L
    private var anchorNanos = System.nanoTime()

    fun isRelative(): Boolean = relative

    @Synchronized
    fun setRange(start: Long, end: Long) {
        val time = absoluteTime()
        rangeStart = start
        rangeEnd = if (end > start) end else Long.MAX_VALUE
        moveAnchor(time)
    }

    @Synchronized
    fun currentTime(): Long {
        val time = absoluteTime()
        return if (relative) time - rangeStart else time
    }

    @Synchronized
    fun seekTo(time: Long) {
        moveAnchor(toAbsolute(time))
    }

    @Synchronized
    fun play(time: Long) {
        playing = true
        moveAnchor(toAbsolute(time))
    }

    @Synchronized
    fun pause(time: Long) {
        playing = false
        moveAnchor(toAbsolute(time))
    }

    @Synchronized
    fun resume() {
        if (!playing) {
            moveAnchor(absoluteTime())
            playing = true
        }
    }

    @Synchronized
    fun pause() {
        if (playing) {
            moveAnchor(absoluteTime())
            playing = false
        }
    }

    private fun toAbsolute(time: Long) = if (relative) time + rangeStart else time

    private fun moveAnchor(time: Long) {
        anchorTime = time
        anchorNanos = System.nanoTime()
    }

    private fun absoluteTime(): Long {
        val time = if (playing) anchorTime + (System.nanoTime() - anchorNanos) else anchorTime
        return when {
            time < rangeStart -> rangeStart
            time <= rangeEnd -> time
            // Past the end the time starts again at the range start.
            rangeEnd == Long.MAX_VALUE -> time
            else -> rangeStart + (time - rangeStart) % (rangeEnd - rangeStart)
        }
    }
}
