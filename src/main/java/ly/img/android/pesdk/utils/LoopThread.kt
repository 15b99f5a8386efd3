package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A named worker thread that runs [body] once; the body loops while [Loop.isRunning] and may sleep
 * in [Loop.waitForWake] until [wake] or [stop] is called.
 */
class LoopThread(name: String, private val body: (Loop) -> Unit) : Thread(name) {

    /** The loop handle handed to the body. */
    inner class Loop {
        /** True until [stop] is called or the body sets it to false. */
        @Volatile
        var isRunning = true

        /**
         * Waits until [wake] or [stop] is called, unless one was called since the last wait, but at
         * most [MAX_WAIT_MS]: a body that waits while holding a lock its waker needs goes on.
         */
        fun waitForWake() {
            lock.withLock {
                if (!woken && isRunning) {
                    condition.await(MAX_WAIT_MS, TimeUnit.MILLISECONDS)
                }
                woken = false
            }
        }
    }

    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    private var woken = false
    private val loop = Loop()

    override fun run() {
        body(loop)
    }

    /** Wakes the body from [Loop.waitForWake]. */
    fun wake() {
        lock.withLock {
            woken = true
            condition.signalAll()
        }
    }

    /**
     * Ends the loop, wakes the body and waits until the thread has ended (unless called from it).
     *
     * @param interrupt true to also interrupt what the body waits for.
     */
    fun stop(interrupt: Boolean) {
        loop.isRunning = false
        wake()
        if (interrupt) {
            interrupt()
        }
        if (currentThread() != this && isAlive) {
            join()
        }
    }

    private companion object {
        const val MAX_WAIT_MS = 20L
    }
}
