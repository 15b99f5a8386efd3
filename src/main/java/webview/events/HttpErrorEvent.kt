/*
 * Carries an HTTP error payload from a web view to React Native's JavaScript side as topHttpError,
 * keyed by the view tag.
 */
package webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class HttpErrorEvent(
  viewId: Int,
  private val mEventData: WritableMap
) : Event<HttpErrorEvent>(viewId) {
  companion object {
    const val EVENT_NAME = "topHttpError"
  }

  override fun getEventName() = EVENT_NAME

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
  }

  /**
   * No event of this type merges with a queued one, so each is delivered on its own.
   */
  override fun canCoalesce() = false
  override fun getCoalescingKey() = 0.toShort()
}
