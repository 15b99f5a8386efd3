/*
 * Base for audio panels that page AudioTrackAsset items by Int key, with a state handler assigned
 * after construction and a context-based initialize step.
 */
package app.audio

import android.content.Context
import androidx.paging.PagingSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import state.StateHandlerOwner

abstract class BaseAudioPanel : PagingSource<Int, AudioTrackAsset>(), StateHandlerOwner {
  override lateinit var stateHandler: StateHandler

  abstract fun initialize(context: Context)
}
