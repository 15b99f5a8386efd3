/*
 * Checks ThreadUtils' two ways of running work. A RunOnMainTask posted from another thread waits
 * in the main looper's queue until that looper is idled. A named Task runs its body on a thread
 * other than the main one.
 */
package ly.img.android.pesdk.utils

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ThreadUtilsTest {

    @Test
    fun aTaskPostedFromABackgroundThreadRunsOnTheMainLooper() {
        var ranOn: Looper? = null
        val task = object : ThreadUtils.RunOnMainTask() {
            override fun run() {
                ranOn = Looper.myLooper()
            }
        }
        val poster = Thread { ThreadUtils.runOnMainThread(task) }
        poster.start()
        poster.join()
        // Joining the poster guarantees the post has happened, yet the task has not run, because
        // the main looper has not been idled.
        assertNull(ranOn)

        ShadowLooper.idleMainLooper()
        assertEquals(Looper.getMainLooper(), ranOn)
    }

    @Test
    fun aNamedTaskRunsItsBodyOffTheMainThread() {
        val done = CountDownLatch(1)
        var ranOn: Thread? = null
        var onUiThread = true
        object : ThreadUtils.Task("ThreadUtilsTest") {
            override fun run() {
                ranOn = Thread.currentThread()
                onUiThread = ThreadUtils.thisIsUiThread()
                done.countDown()
            }
        }.start()

        // The latch makes the test wait, up to five seconds, until the background body has
        // recorded where it ran.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNotEquals(Looper.getMainLooper().thread, ranOn)
        assertFalse(onUiThread)
    }
}
