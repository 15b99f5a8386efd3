/*
 * Forwards web view loading progress to React Native's JavaScript side as topLoadingProgress,
 * passing the WritableMap payload for the view tag.
 */
package webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LoadingProgressEvent(
  viewId: Int,
  private val mEventData: WritableMap
) : Event<LoadingProgressEvent>(viewId) {
  companion object {
    const val EVENT_NAME = "topLoadingProgress"
  }

  override fun getEventName() = EVENT_NAME

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
  }

  /**
   * Progress updates are not merged, so every update is delivered even when several are queued.
   */
  override fun canCoalesce() = false
  override fun getCoalescingKey() = 0.toShort()
}
