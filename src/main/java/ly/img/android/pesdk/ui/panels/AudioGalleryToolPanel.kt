package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import app.audio.ZalvazaListFragment
import configuration.ToolType
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AnimationEndListener
import resources.IdResources
import resources.LayoutResources

/**
 * The audio gallery: shows the track list (ZalvazaListFragment) in which the user picks the audio
 * overlay of the video. The picked track is heard through the video preview.
 */
open class AudioGalleryToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val videoState = stateHandler[VideoState::class]

  /** True if the preview ran when the editor was paused, so resuming restarts it. */
  private var playingBeforePause = false

  override fun feature(): ToolType = ToolType.AUDIO

  override fun getLayoutResource(): Int = LayoutResources.audioGalleryPanel

  override fun getHistorySettings(): Array<Class<out Settings>> = arrayOf()

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    val manager = getSupportFragmentManager() ?: return
    if (manager.findFragmentByTag(FRAGMENT_TAG) == null) {
      manager.beginTransaction()
          .add(IdResources.galleryFragmentContainer, ZalvazaListFragment(), FRAGMENT_TAG)
          .commitAllowingStateLoss()
    }
  }

  override fun onDetached() {
    val manager = getSupportFragmentManager() ?: return
    manager.findFragmentByTag(FRAGMENT_TAG)?.let {
      manager.beginTransaction().remove(it).commitAllowingStateLoss()
    }
  }

  /** The editor pauses: the preview stops. */
  fun pause() {
    playingBeforePause = videoState.canPreview()
    videoState.stopPreview()
  }

  /** The editor resumes: the preview runs again if it ran before the pause. */
  fun resume() {
    if (playingBeforePause) {
      playingBeforePause = false
      videoState.startPreview()
    }
  }

  /** The editor shuts down: the preview stops for good. */
  fun release() {
    playingBeforePause = false
    videoState.stopPreview()
  }

  override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
    playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    addListener(AnimationEndListener(panelView))
    duration = ANIMATION_DURATION.toLong()
  }

  override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
    playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    addListener(AnimationEndListener(panelView))
    duration = ANIMATION_DURATION.toLong()
  }

  companion object {
    private const val FRAGMENT_TAG = "AUDIO_GALLERY_FRAGMENT_TAG"
  }
}
