package base

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateAudio

/**
 * A page of the audio gallery: a list of tracks the user can pick as audio overlay.
 */
abstract class AudioBaseFragment : Fragment() {

  /** The state handler of the editor this fragment is shown in. */
  val stateHandler: StateHandler
    get() = StateHandler.getInstance(requireContext())

  /** Called when the gallery is reset; the page clears its own state. */
  open fun onReset() {}

  /** Called when the page is hidden. */
  open fun onHide() {}

  /** Called when the page should show the current selection again. */
  open fun onRefresh() {}

  /**
   * Picks [asset] (null deselects): it becomes the selected track and the audio overlay of the
   * video. With [triggerPlay] the preview starts, so the track is heard with the video.
   */
  fun selectAsset(asset: AudioTrackAsset?, triggerPlay: Boolean) {
    stateHandler.getStateModel(UiStateAudio::class.java).selectedAsset = asset
    stateHandler.getStateModel(AudioOverlaySettings::class.java).audioOverlay = asset
    val videoState = stateHandler.getStateModel(VideoState::class.java)
    if (asset == null) {
      videoState.stopPreview()
    } else if (triggerPlay) {
      videoState.startPreview()
    }
  }
}
