/*
 * Tells React Native's JavaScript side that a web view finished loading, sending the WritableMap
 * payload as topLoadingFinish for the view tag.
 */
package webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LoadingFinishEvent(
  viewId: Int,
  private val mEventData: WritableMap
) : Event<LoadingFinishEvent>(viewId) {
  companion object {
    const val EVENT_NAME = "topLoadingFinish"
  }

  override fun getEventName() = EVENT_NAME

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
  }

  /**
   * Each finish is delivered separately, since coalescing is turned off here.
   */
  override fun canCoalesce() = false
  override fun getCoalescingKey() = 0.toShort()
}
