/*
 * Reports to React Native's JavaScript side that a web view's render process is gone, sending the
 * WritableMap payload as topRenderProcessGone.
 */
package webview.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class RenderProcessGoneEvent(
  viewId: Int,
  private val mEventData: WritableMap
) : Event<RenderProcessGoneEvent>(viewId) {
  companion object {
    const val EVENT_NAME = "topRenderProcessGone"
  }

  override fun getEventName() = EVENT_NAME

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, mEventData)
  }

  /**
   * Every such report is delivered on its own, since events of this type never merge.
   */
  override fun canCoalesce() = false
  override fun getCoalescingKey() = 0.toShort()
}
