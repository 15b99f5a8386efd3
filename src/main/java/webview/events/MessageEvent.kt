/*
 * Delivers a message from a web view to React Native's JavaScript side as topMessage, carrying the
 * WritableMap payload for the view tag.
 */
package webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class MessageEvent(
  viewId: Int,
  private val mEventData: WritableMap
) : Event<MessageEvent>(viewId) {
  companion object {
    const val EVENT_NAME = "topMessage"
  }

  override fun getEventName() = EVENT_NAME

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    // Passes the constant directly, which is the same value getEventName returns.
    rctEventEmitter.receiveEvent(viewTag, EVENT_NAME, mEventData)
  }

  override fun canCoalesce() = false
  override fun getCoalescingKey() = 0.toShort()
}
