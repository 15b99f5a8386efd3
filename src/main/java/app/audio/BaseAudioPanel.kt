package app.audio

import android.content.Context
import base.BasePanel
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import state.StateHandlerOwner

abstract class BaseAudioPanel : BasePanel(), StateHandlerOwner {
  /**
   * Must be assigned before first use, otherwise access throws.
   */
  override lateinit var stateHandler: StateHandler

  abstract fun initialize(context: Context)
}
