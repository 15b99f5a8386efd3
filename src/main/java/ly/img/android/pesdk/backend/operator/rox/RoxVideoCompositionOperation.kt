package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Matrix
import android.opengl.GLES20.GL_LINEAR
import app.request.d_2
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.i0_2
import ly.img.android.pesdk.utils.w_2
import ui.i_2
import ui.m_2
import zk.l_2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class RoxVideoCompositionOperation : RoxGlOperation() {

  /**
   * This is a fair lock, so resetParts and doOperation take it in arrival order around the part
   * textures and the first-frame flag.
   */
  private var needsSetupLock: ReentrantLock = ReentrantLock(true)

  private var isFirstFrameLoaded: Boolean = false
  private var currentPartIndex = 0
  private var lastSettings: sj.c_2? = null
  private var lastPartSettings: sj.c_2? = null
  private var currentTimeNanos = 0L
  private var frameIndex: Int = 0
  private var frameTimeNanos: Long = 0L
  private var isPlaybackActive: Boolean = false
  private var needsSeek: Boolean = true

  private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val editorShowState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val compositionSettings: VideoCompositionSettings by lazy {
    stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }
  private val saveSettings: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

  private val audioSourcePlayerHolder: i0_2<AudioSourcePlayer> =
    i0_2<AudioSourcePlayer>(release = { it.release() }) {
      AudioSourcePlayer(
        stateHandler,
        AudioCompositionPCMData(stateHandler),
        true,
        true
      )
    }

  private val resultTexture: GlFrameBufferTexture by l1_2.b_2({
    GlFrameBufferTexture(1, 1).also {
      it.F(GL_LINEAR)
    }
  })

  private val videoTextureBuffer: Array<VideoPartTexture> by l1_2.b_2({
    Array(2) { VideoPartTexture() }
  })

  private val currentPart: VideoPartTexture
    get() = videoTextureBuffer[currentPartIndex]

  private val nextPart: VideoPartTexture
    get() = videoTextureBuffer[(currentPartIndex + 1) and 1]

  private val compositionParts get() = compositionSettings.i0()

  private val isExporting: Boolean get() = editorSaveState.I()

  /**
   * The trim start is counted only while videoState.K() is null; otherwise the offset is 0.
   */
  private val startOffset: Long
    get() = if (videoState.K() == null) trimSettings.g0() else 0L

  // Export frame rate from the save settings, else the source video's, else 60.
  private val frameRate: Double
    get() {
      // Save settings that are not video settings give a rate of 1.0. A configured rate of -1
      // means unset.
      val settings = saveSettings as? VideoEditorSaveSettings
        ?: return 1.0
      return settings.y0().takeIf { it != -1 }?.toDouble()
        ?: loadState.F()?.fetchFormatInfo()?.frameRate
        ?: 60.0
    }

  private val currentTimeNanosValue: Long
    get() = if (isExporting) {
      // During export, time comes from the frame counter plus the trim start, so output frames are
      // evenly spaced whatever the playback clock does.
      frameTimeNanos + trimSettings.g0()
    } else {
      videoState.I()
    }

  inner class VideoPartTexture : m_2() {

    private var part: sj.c_2? = null
      get() = if (field?.c() == p0()) field else null

    init {
      F(GL_LINEAR)
    }

    /** The assigned part, or null if the texture no longer shows its source. */
    fun boundPart() = part

    fun bindPart(value: sj.c_2?) {
      part = value
      value?.let { part ->
        v0(part.c())
      }
    }

    override fun f0() {
      super.f0()
      bindPart(null)
    }
  }

  private fun updateSettings(settings: sj.c_2) {

    // If the wanted part is already bound to the other texture, the two textures swap roles so
    // that texture's prepared state is reused instead of binding the part again.
    if (currentPart.boundPart() != settings) {
      if (nextPart.boundPart() == settings) {
        updateIndex(currentPartIndex + 1)
      }

      if (currentPart.boundPart() != settings) {
        currentPart.bindPart(settings)
      }

    }
  }

  private fun updateIndex(index: Int) {
    currentPartIndex = when {
      compositionParts.isEmpty() -> -1
      else -> index and 1
    }
  }

  private fun updateAudioState(isFirstSetup: Boolean) {
    val isShowDrawerOpen = editorShowState.k0()
    val hasNoComposition = compositionParts.isEmpty()
    when {
      // The audio player is only created on first setup for interactive preview: not headless, not
      // exporting, drawer closed, and parts present.
      isFirstSetup && !isHeadlessRendered() && !isExporting && !isShowDrawerOpen && !hasNoComposition ->
        audioSourcePlayerHolder.b()
      // An open drawer or an empty composition releases the audio player.
      isShowDrawerOpen || hasNoComposition ->
        audioSourcePlayerHolder.g()
    }

    audioSourcePlayerHolder.let {
      it.j().withLock {
        it.h()?.let { playerTrack ->
          when {
            videoState.O() && !videoState.F() && !isExporting -> {
              // Skips play() when the track is already playing.
              playerTrack.takeIf { !it.isPlaying() }
                ?.play()
            }
            videoState.F() -> playerTrack.pause()
            else -> playerTrack.stop()
          }
        }
      }
    }
  }

  private fun applyPendingSettings() {
    currentPart.boundPart()
      ?.takeIf { currentPart.q0() }
      ?.let {
        videoState.P(it)
      }
  }

  override val estimatedMemoryConsumptionFactor: Float = 1F

  override fun glSetup(): Boolean {
    return super.glSetup().also {
      frameTimeNanos = videoState.J()
      // Continues frame counting from the current video time.
      frameIndex = VideoSource.durationInNanoToFrame(frameTimeNanos, frameRate)

      videoState.V(true)
      updateAudioState(true)
    }
  }

  override fun onOperatorReleased() {
    // If setup never ran, there is nothing to release.
    if (needSetup) {
      return
    }

    audioSourcePlayerHolder.g()

    currentPart.g0()
    nextPart.g0()
  }

  override fun onRelease() {
    super.onRelease()
    audioSourcePlayerHolder.g()
    currentPart.releaseGlContext()
    nextPart.releaseGlContext()
    // Forces the next render that is not playing to bind its part again.
    needsSeek = true
  }

  open fun onSeekStarted() {
    if (isPlaybackActive && !editorShowState.k0()) {
      needsSeek = false
      videoState.V(true)
      videoState.W(0)
      flagAsDirty()
    }
  }

  open fun onSeekEnded() {
    updateAudioState(isFirstSetup = false)
  }

  open fun onFrameAdvanced() {
    if (isPlaybackActive) {
      // The old index is used and then incremented. For example, at 30 fps frame 3 maps to 100 ms.
      frameTimeNanos = VideoSource.framesDurationInNano(frameIndex++, frameRate)
      flagAsDirty()
    }
  }

  open fun onPlaybackReset() {
    if (isPlaybackActive) {
      frameIndex = 0
      frameTimeNanos = 0L
      needsSeek = true
      flagAsDirty()
    }
  }

  open fun onPlaybackStopped() {
    updateAudioState(isFirstSetup = true)
    if (isPlaybackActive && !isExporting) {
      videoState.X(0)
    }
  }

  open fun onVideoBrokenOrReady() {
    if (isPlaybackActive && !isExporting) {
      // Re-applies the current part's source. If the texture no longer shows that source,
      // boundPart() is null and the binding is cleared.
      currentPart.bindPart(currentPart.boundPart())
      updateAudioState(isFirstSetup = false)
    }
  }

  fun resetParts() {
    needsSetupLock.withLock {
      currentPart.f0()
      nextPart.f0()
      isFirstFrameLoaded = false
    }
  }

  override fun doOperation(requested: d_2): i_2? {
    val isEmpty = compositionParts.isEmpty()
    // With no parts there is nothing to draw and playback is marked inactive.
    if (isEmpty) {
      isPlaybackActive = false
      return null
    }
    needsSetupLock.withLock {
      // Reports the first loaded frame once until resetParts clears the flag.
      if (!isFirstFrameLoaded && currentPart.o0()) {
        isFirstFrameLoaded = true
        videoState.Q()
        loadState.N()
      }

      if (requested.p()) {
        isPlaybackActive = true

        var settings = videoState.K()
        val time = w_2.f(currentTimeNanosValue, 1000L)
        val nextSettings = when (settings) {
          null -> compositionSettings.f0(time, isPlayer = true, isPlaying = videoState.F())
            ?: return null
          else -> settings
        }
        settings = when (settings) {
          null -> compositionSettings.b0(time, 1, true, videoState.F()) ?: nextSettings
          else -> settings
        }

        currentTimeNanos = time

        // Apply part settings if a new part was set
        if (nextSettings != lastSettings) {
          updateSettings(nextSettings)
          lastSettings = nextSettings
        }

        // Set the next part source and seek it to its start if not already prepared.
        if (nextSettings != settings && settings != lastPartSettings) {
          if (nextPart.boundPart() != settings) {
            nextPart.bindPart(settings)
          }

          val offsetInSeconds = startOffset
          nextPart.t0(
            l_2.h(settings.a(), settings.a(offsetInSeconds)),
            false
          )
          lastPartSettings = settings
        }

        // Calculate relative time for the clip
        val relativeTime = nextSettings.a(time)
        videoState.W(VideoSource.durationSnapToFrame(time - startOffset, frameRate))

        // Apply time to current part
        currentPart.t0(relativeTime, false)

        applyPendingSettings()
      } else {
        val settings = compositionSettings.f0(currentTimeNanosValue, isPlayer = false)
        if (settings != null) {
          isPlaybackActive = true
          // Binds the part again when it has changed, or when a seek is forced after release or a
          // playback reset.
          if (settings != lastSettings || needsSeek) {
            needsSeek = false
            val part = currentPart
            part.bindPart(settings)
            lastSettings = settings
          }

          val relativeTime = settings.a(currentTimeNanosValue)
          val needsMoreSeekPositions = currentPart.z0(relativeTime.minus(1)) || !settings.isLast()
          videoState.V(needsMoreSeekPositions)
          videoState.W(frameTimeNanos)
        } else {
          videoState.V(false)
        }
      }

      resultTexture.P(requested.getWidth(), requested.getHeight())

      if (requested.p() && !currentPart.o0()) {
        val texture = resultTexture
        try {
          texture.n0(true, 0)
        } catch (exc: Exception) {
          exc.printStackTrace()
        } finally {
          // Runs in finally so p0 always follows n0, even when n0 throws.
          texture.p0()
        }
      } else {
        val partView = currentPart

        val rect = tj.b_2.e0(requested.r())

        val drawMatrix = tj.k_2.B()

        // A rotation of 90 or 270 degrees swaps width and height when the source rect is fitted.
        // For example, 90 % 180 = 90.
        val isLandscapeImage = partView.m0() % 180 != 0
        val sourceRect = tj.b_2.A(
          tj.b_2.X(),
          loadState.D().i,
          loadState.D().j,
          if (isLandscapeImage) partView.q() else partView.w(),
          if (isLandscapeImage) partView.w() else partView.q(),
          false
        )

        // Scales the part's edge insets from texture pixels into sourceRect units, each by its own
        // axis. For example, a 1920-pixel-wide part in a 960-wide rect gives scaleX 0.5, so a
        // 100-pixel inset moves an edge by 50.
        val sourceRectScaleX = sourceRect.N() / partView.q()
        val sourceRectScaleY = sourceRect.I() / partView.w()
        sourceRect.R0(sourceRect.M() + partView.k0() * sourceRectScaleY)
        sourceRect.K0(sourceRect.J() + partView.i0() * sourceRectScaleX)
        sourceRect.P0(sourceRect.K() - partView.j0() * sourceRectScaleX)
        sourceRect.C0(sourceRect.D() - partView.h0() * sourceRectScaleY)
        drawMatrix.setRectToRect(editorShowState.P(),
          sourceRect, Matrix.ScaleToFit.CENTER)
        sourceRect.recycle()

        drawMatrix.mapRect(rect)
        drawMatrix.recycle()

        resultTexture.U(
          partView,
          rect,
          backgroundColor = -16777216
        )

        rect.recycle()
      }

      flagAsDirty()

      // A 1x1 texture is the initial size and has no real output, so it is withheld.
      return resultTexture.takeIf {
        it.w() > 1 && it.q() > 1
      }
    }
  }
}
