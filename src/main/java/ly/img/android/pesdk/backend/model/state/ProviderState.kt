package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * [ProviderState] is an [ImglyState] that holds [Listener]s.
 */
open class ProviderState : ImglyState() {

  /**
   * The set holds listeners weakly, so the caller must keep its own reference or the listener may
   * be dropped.
   */
  fun addListener(listener: Listener) {
    listeners.addCallback(listener)
  }

  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }

  private val listeners = ListenerCallSet()

  /**
   * Basic listener interface for the [ProviderState].
   * These listeners can be added to this state.
   */
  interface Listener {
  }

  companion object {
  }

  /**
   * Weakly held set of the [Listener]s of this state.
   */
  protected class ListenerCallSet : WeakCallSet<Listener>() {
  }

}
