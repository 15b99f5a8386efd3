package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * UI state of the audio gallery: the track the user picked in the list, or null.
 */
class UiStateAudio : ImglyState() {
  var selectedAsset: AudioTrackAsset? = null
}
