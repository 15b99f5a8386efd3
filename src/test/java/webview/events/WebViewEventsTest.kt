/*
 * Dispatches each of the seven web view event types to a recording RCTEventEmitter and checks
 * three things: none can be coalesced, each arrives in order under its own top-prefixed name, and
 * the view tag and data map pass through unchanged.
 */
package webview.events

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebViewEventsTest {

    @Test
    fun eachEventReachesTheEmitterUnderItsNameWithItsViewAndData() {
        val data = JavaOnlyMap.of("url", "file:///index.html")
        val received = mutableListOf<Triple<Int, String, WritableMap?>>()
        val emitter = object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                received += Triple(targetTag, eventName, event)
            }
            // Touch delivery plays no part in these events, so the emitter ignores it.
            override fun receiveTouches(eventName: String, touches: com.facebook.react.bridge.WritableArray, changedIndices: com.facebook.react.bridge.WritableArray) {}
        }
        val events = listOf(
            LoadingStartEvent(7, data), LoadingFinishEvent(7, data), LoadingErrorEvent(7, data),
            LoadingProgressEvent(7, data), HttpErrorEvent(7, data), MessageEvent(7, data),
            RenderProcessGoneEvent(7, data)
        )
        // With coalescing off, the bridge may not merge two events of the same view and name, so
        // every one must reach the emitter.
        events.forEach {
            assertFalse(it.canCoalesce())
            it.dispatch(emitter)
        }
        assertEquals(
            listOf("topLoadingStart", "topLoadingFinish", "topLoadingError", "topLoadingProgress",
                "topHttpError", "topMessage", "topRenderProcessGone"),
            received.map { it.second })
        received.forEach { (tag, _, map) -> assertEquals(7, tag); assertEquals(data, map) }
    }
}
