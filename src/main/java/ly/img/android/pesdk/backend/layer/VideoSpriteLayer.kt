/*
 * Decides whether a sprite layer is drawn or can be selected, using its enabled flag and the
 * current video time. The state models are looked up only when first read. The time window comes
 * from the sprite settings in nanoseconds.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class VideoSpriteLayer(stateHandler: StateHandler, private val settings: SpriteLayerSettings) :
  GlDrawLayer(stateHandler) {

  private val loadState: LoadState by lazy { this.stateHandler.getStateModel(LoadState::class.java) }

  private val videoState: VideoState by lazy { this.stateHandler.getStateModel(VideoState::class.java) }

  val isMovable: Boolean
    get() = settings.movable || settings.isDragEnabled


  override fun isSelectable(): Boolean = isEnabled || isVideoTimeInRange

  /**
   * Drawn when the video time is in range, or when the layer is enabled and the last seek was
   * exact.
   */
  override fun shouldDrawLayer(): Boolean = (isEnabled && videoState.isSeekExact) || isVideoTimeInRange

  private val isVideoTimeInRange: Boolean
    get() {
    val startTime = settings.getStartTimeInNano()
    val endTime = settings.getEndTimeInNano()
    val currentTime = videoState.currentTime

    // Both bounds are inclusive: with start 1000 and end 2000, a current time of 2000 is in range.
    return startTime <= currentTime && currentTime <= endTime
  }

}
