/*
 * Tells React Native's JavaScript side that a web view began loading, sending the WritableMap
 * payload as topLoadingStart for the view tag.
 */
package webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LoadingStartEvent(
  viewId: Int,
  private val mEventData: WritableMap
) : Event<LoadingStartEvent>(viewId) {
  companion object {
    const val EVENT_NAME = "topLoadingStart"
  }

  override fun getEventName() = EVENT_NAME

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
  }

  /**
   * Coalescing is off, so each start is delivered separately.
   */
  override fun canCoalesce() = false
  override fun getCoalescingKey() = 0.toShort()
}
