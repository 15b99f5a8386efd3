/*
 * Reports a web view loading failure to React Native's JavaScript side as topLoadingError, passing
 * the WritableMap payload for the view tag.
 */
package webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LoadingErrorEvent(
  viewId: Int,
  private val mEventData: WritableMap
) : Event<LoadingErrorEvent>(viewId) {
  companion object {
    const val EVENT_NAME = "topLoadingError"
  }

  override fun getEventName() = EVENT_NAME

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
  }

  /**
   * Failures are never merged, so each one reaches JavaScript separately.
   */
  override fun canCoalesce() = false
  override fun getCoalescingKey() = 0.toShort()
}
