package brush

import brushmodel.BrushChunk
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantLock

/**
 * The drawing of the brush tool: its strokes ([BrushChunk]s) in drawing order. A stroke is started
 * with [startStroke], grows with [addPoint] and ends with [commitPending]. Listeners hear of every
 * change. Copies made by [clone] share the strokes, which don't change once they are committed.
 */
class Painting : Cloneable {

    /**
     * Calls about changes of a [Painting].
     */
    interface Listener {
        fun onPaintingChanged(painting: Painting)
        fun onChunkAdded(painting: Painting, newChunk: BrushChunk)
        fun onChunkRemoved(painting: Painting, removedChunk: BrushChunk)
        fun onChunksUpdated(painting: Painting)
    }

    /**
     * The strokes of a painting, read and changed under one lock.
     */
    class ChunkList : ArrayList<BrushChunk>() {
        private val mutex = ReentrantLock()

        /**
         * Takes the lock and returns this list.
         */
        fun lock(): ChunkList {
            mutex.lock()
            return this
        }

        fun unlock() {
            mutex.unlock()
        }
    }

    var paintChunks = ChunkList()
        private set

    private var activeChunk: BrushChunk? = null

    private var listeners = CopyOnWriteArraySet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Starts a new stroke with [brush]; it is added to the strokes right away, so it is drawn
     * while it grows.
     */
    fun startStroke(brush: Brush) {
        val chunk = BrushChunk(brush)
        paintChunks.lock()
        try {
            paintChunks.add(chunk)
        } finally {
            paintChunks.unlock()
        }
        activeChunk = chunk
        listeners.forEach { it.onChunkAdded(this, chunk) }
    }

    /**
     * Adds the point (x, y relative to the image) to the stroke in progress, if there is one.
     */
    fun addPoint(point: FloatArray) {
        val chunk = activeChunk ?: return
        chunk.points.add(point[0], point[1])
        listeners.forEach { it.onPaintingChanged(this) }
    }

    /**
     * @return true while a started stroke has points and is not committed
     */
    fun hasActiveStroke(): Boolean = activeChunk.let { it != null && it.points.size() > 0 }

    /**
     * Ends the stroke in progress.
     *
     * @return true when a stroke was ended
     */
    fun commitPending(): Boolean {
        val chunk = activeChunk ?: return false
        chunk.close()
        activeChunk = null
        listeners.forEach { it.onPaintingChanged(this) }
        return true
    }

    /**
     * Removes every stroke.
     */
    fun clear() {
        activeChunk = null
        val removed: List<BrushChunk>
        paintChunks.lock()
        try {
            removed = ArrayList(paintChunks)
            paintChunks.clear()
        } finally {
            paintChunks.unlock()
        }
        removed.forEach { chunk -> listeners.forEach { it.onChunkRemoved(this, chunk) } }
        listeners.forEach { it.onChunksUpdated(this) }
    }

    /**
     * A copy with the same committed strokes and no listeners; a stroke in progress is ended first.
     */
    public override fun clone(): Painting {
        commitPending()
        val copy = super.clone() as Painting
        copy.paintChunks = ChunkList()
        paintChunks.lock()
        try {
            copy.paintChunks.addAll(paintChunks)
        } finally {
            paintChunks.unlock()
        }
        copy.activeChunk = null
        copy.listeners = CopyOnWriteArraySet()
        return copy
    }
}
