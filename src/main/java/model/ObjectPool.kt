package model

import java.util.ArrayDeque
import java.util.Collections
import java.util.IdentityHashMap

/**
 * A small pool of [Recyclable] objects.
 *
 * [acquire] hands out a free object or a new one from [factory]. [release] resets an object and keeps
 * it for reuse while fewer than [capacity] objects are free; an object already free is not kept twice.
 * [discard] forgets an object, for example one that is garbage collected.
 */
open class ObjectPool<T : Recyclable>(private val capacity: Int, private val factory: () -> T) {
    private val free = ArrayDeque<T>()
    private val freeSet: MutableSet<T> = Collections.newSetFromMap(IdentityHashMap())

    fun acquire(): T {
        synchronized(free) {
            val item = free.pollLast()
            if (item != null) {
                freeSet.remove(item)
                return item
            }
        }
        return factory()
    }

    fun release(item: T) {
        synchronized(free) {
            if (item in freeSet) return
        }
        item.reset()
        synchronized(free) {
            if (free.size < capacity && freeSet.add(item)) {
                free.addLast(item)
            }
        }
    }

    fun discard(item: T) {
        synchronized(free) {
            if (freeSet.remove(item)) {
                // By identity: pooled rects and matrices compare equal by value.
                val iterator = free.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() === item) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
    }
}
