package geometry

import android.graphics.Rect
import java.util.Collections
import java.util.IdentityHashMap
import model.ObjectPool
import model.Recyclable

/**
 * A pooled recycle scope (not a GL object).
 *
 * Pooled objects used for one step are attached to a holder; [recycle] then hands all of them back to
 * their pools, and the holder itself to its own pool. An object added both to [recyclables] and
 * through [attach] is recycled once.
 */
class GlContextHolder private constructor() : Recyclable {
    private var parentScope: Recyclable? = null

    /**
     * The objects recycled with this holder.
     */
    val recyclables: MutableList<Recyclable> = ArrayList()

    private val rects = ArrayList<Rect>()

    override fun getParent(): Recyclable? = parentScope

    override fun setParent(parent: Recyclable?) {
        parentScope = parent
    }

    /**
     * Attaches an object to this holder: it is recycled with it and its parent is this holder.
     */
    fun attach(recyclable: Recyclable) {
        recyclable.parent = this
        if (recyclables.none { it === recyclable }) {
            recyclables.add(recyclable)
        }
    }

    /**
     * Attaches a pooled [Rect] (see [Rects]) that goes back to its pool with this holder.
     */
    fun attachRect(rect: Rect) {
        if (rects.none { it === rect }) {
            rects.add(rect)
        }
    }

    override fun reset() {
        recyclables.clear()
        rects.clear()
        parentScope = null
    }

    /**
     * Recycles every attached object once, then hands this holder back to its pool.
     */
    override fun recycle() {
        val done: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
        done.add(this)
        // A copy, since recycling a nested holder must not change the list being walked.
        for (recyclable in recyclables.toList()) {
            if (done.add(recyclable)) {
                if (recyclable.parent === this) {
                    recyclable.parent = null
                }
                recyclable.recycle()
            }
        }
        for (rect in rects) {
            Rects.recycle(rect)
        }
        POOL.release(this)
    }

    companion object {
        private val POOL = ObjectPool(64) { GlContextHolder() }

        /**
         * @return an empty holder from the pool.
         */
        @JvmStatic
        fun obtain(): GlContextHolder = POOL.acquire()
    }
}
