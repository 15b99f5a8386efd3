/*
 * Renders the current frame of a video composition as a texture in a GL operation chain, choosing
 * the composition part to show from the current playback or export time. Two VideoPartTexture
 * slots alternate: the current slot decodes the visible part, while in preview the other slot is
 * bound to the part found by a second lookup and seeked ahead of time. doOperation does all
 * per-frame work under needsSetupLock, which resetParts also takes. Playback callbacks move the
 * export frame counter or seek state and call flagAsDirty to request another render, and
 * updateAudioState creates, drives or releases the shared audio player to match the editor.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20.GL_LINEAR
import app.request.OperationRequest
import composition.CompositionPart
import delegates.PropertyDelegate
import geometry.Matrix2
import geometry.MultiRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVideoTexture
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
import ly.img.android.pesdk.utils.SingletonReference
import textures.ChunkTexture
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class RoxVideoCompositionOperation : RoxGlOperation() {

  /**
   * A fair ReentrantLock hands the lock to waiting threads in arrival order, so resetParts cannot
   * be starved by repeated renders.
   */
  private var needsSetupLock: ReentrantLock = ReentrantLock(true)

  /**
   * Set once the current part first has a frame, so onVideoReady and onSourcePreloaded fire once
   * per reset; resetParts clears it again.
   */
  private var isFirstFrameLoaded: Boolean = false
  /**
   * Index into videoTextureBuffer; updateIndex keeps it at 0 or 1, or -1 when there are no parts.
   */
  private var currentPartIndex = 0
  /**
   * Part last applied to the current slot; comparing against it keeps the slot from being rebound
   * on every frame.
   */
  private var lastSettings: CompositionPart? = null
  /**
   * Part last prepared in the next slot, so its seek is requested once rather than on every frame.
   */
  private var lastPartSettings: CompositionPart? = null
  private var currentTimeNanos = 0L
  /**
   * Export frame counter; frameTimeNanos holds that frame's time relative to the trim start.
   */
  private var frameIndex: Int = 0
  private var frameTimeNanos: Long = 0L
  /**
   * Becomes true once doOperation has found parts; the playback callbacks do nothing while it is
   * false.
   */
  private var isPlaybackActive: Boolean = false
  /**
   * Makes the export branch rebind the current part even when the part is unchanged; raised after
   * release and playback reset.
   */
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

  /**
   * The player is built on first access to value and released through release(), which calls its
   * own release.
   */
  private val audioSourcePlayerHolder: SingletonReference<AudioSourcePlayer> =
    SingletonReference<AudioSourcePlayer>(release = { it.release() }) {
      AudioSourcePlayer(
        stateHandler,
        AudioCompositionPCMData(stateHandler),
        true,
        true
      )
    }

  /**
   * Starts at 1x1 and is resized to the requested size in every doOperation.
   */
  private val resultTexture: GlFrameBufferTexture by PropertyDelegate({
    GlFrameBufferTexture(1, 1).also {
      it.setFilter(GL_LINEAR)
    }
  })

  private val videoTextureBuffer: Array<VideoPartTexture> by PropertyDelegate({
    Array(2) { VideoPartTexture() }
  })

  private val currentPart: VideoPartTexture
    get() = videoTextureBuffer[currentPartIndex]

  /**
   * Adding one and masking with 1 flips the slot: index 1 gives 2 and 1 = 0.
   */
  private val nextPart: VideoPartTexture
    get() = videoTextureBuffer[(currentPartIndex + 1) and 1]

  private val compositionParts get() = compositionSettings.videos

  private val isExporting: Boolean get() = editorSaveState.isExporting()

  /**
   * The trim start is counted only while videoState.getCurrentVideo() is null; otherwise the offset is 0.
   */
  private val startOffset: Long
    get() = if (videoState.getCurrentVideo() == null) trimSettings.clampedStartTime else 0L

  // Export frame rate from the save settings, else the source video's, else 60.
  private val frameRate: Double
    get() {
      // Save settings that are not VideoEditorSaveSettings yield 1.0; an export rate of -1 counts
      // as unset.
      val settings = saveSettings as? VideoEditorSaveSettings
        ?: return 1.0
      return settings.exportFrameRate.takeIf { it != -1 }?.toDouble()
        ?: loadState.videoSource?.fetchFormatInfo()?.frameRate
        ?: 60.0
    }

  /**
   * While exporting, time is the frame counter plus the trim start, e.g. frame time 2_000_000_000
   * with trim start 500_000_000 gives 2_500_000_000.
   */
  private val currentTimeNanosValue: Long
    get() = if (isExporting) {
      frameTimeNanos + trimSettings.clampedStartTime
    } else {
      videoState.currentTime
    }

  inner class VideoPartTexture : GlVideoTexture() {

    /**
     * The getter returns null once the texture's videoSource no longer matches the part's, so a
     * stale binding reads as unbound.
     */
    private var part: CompositionPart? = null
      get() = if (field?.videoSource == videoSource) field else null

    init {
      setFilter(GL_LINEAR)
    }

    /** The assigned part, or null if the texture no longer shows its source. */
    fun boundPart() = part

    /**
     * Binding null only clears the part; the texture keeps its current video source.
     */
    fun bindPart(value: CompositionPart?) {
      part = value
      value?.let { part ->
        setVideoSource(part.videoSource)
      }
    }

    override fun reset() {
      super.reset()
      bindPart(null)
    }
  }

  /**
   * When the other slot already holds settings, the slots swap instead of rebinding, keeping that
   * slot's seeked decoder. Example: slot 0 holds A, slot 1 holds B, settings is B, so the index
   * becomes 1 and no rebind happens.
   */
  private fun updateSettings(settings: CompositionPart) {

    if (currentPart.boundPart() != settings) {
      if (nextPart.boundPart() == settings) {
        updateIndex(currentPartIndex + 1)
      }

      // Still unequal when neither slot held the part, so the current slot is bound directly.
      if (currentPart.boundPart() != settings) {
        currentPart.bindPart(settings)
      }

    }
  }

  /**
   * Any index is masked to one slot, e.g. 3 and 1 = 1.
   */
  private fun updateIndex(index: Int) {
    currentPartIndex = when {
      compositionParts.isEmpty() -> -1
      else -> index and 1
    }
  }

  private fun updateAudioState(isFirstSetup: Boolean) {
    val isEditorPaused = !editorShowState.isResumed()
    val hasNoComposition = compositionParts.isEmpty()
    when {
      // The audio player is only created on first setup for interactive preview: not headless, not
      // exporting, editor resumed, and parts present.
      isFirstSetup && !isHeadlessRendered && !isExporting && !isEditorPaused && !hasNoComposition ->
        audioSourcePlayerHolder.value
      // A paused editor or an empty composition releases the audio player.
      isEditorPaused || hasNoComposition ->
        audioSourcePlayerHolder.release()
    }

    // Under the holder's lock, a player returned by valueIfCreated plays when preview is possible
    // and no seek or export runs, pauses while seeking, and stops otherwise.
    audioSourcePlayerHolder.let {
      it.lock().withLock {
        it.valueIfCreated()?.let { playerTrack ->
          when {
            videoState.canPreview() && !videoState.isSeeking && !isExporting -> {
              playerTrack.takeIf { !it.isPlaying() }
                ?.play()
            }
            videoState.isSeeking -> playerTrack.pause()
            else -> playerTrack.stop()
          }
        }
      }
    }
  }

  /**
   * When the current slot reports it has become broken, videoState is told which part failed.
   */
  private fun applyPendingSettings() {
    currentPart.boundPart()
      ?.takeIf { currentPart.hasBecomeBroken() }
      ?.let {
        videoState.onVideoBroken(it)
      }
  }

  override val estimatedMemoryConsumptionFactor: Float = 1F

  /**
   * After setup, the export frame counter resumes from the presentation time converted to a frame
   * index at frameRate.
   */
  override fun glSetup(): Boolean {
    return super.glSetup().also {
      frameTimeNanos = videoState.getPresentationTime()
      frameIndex = VideoSource.durationInNanoToFrame(frameTimeNanos, frameRate)

      videoState.setPreviewAvailable(true)
      updateAudioState(true)
    }
  }

  override fun onOperatorReleased() {
    // While setup is still needed nothing is released; otherwise audio and both decoders go but
    // the GL textures stay, which onRelease frees.
    if (needSetup) {
      return
    }

    audioSourcePlayerHolder.release()

    currentPart.releaseDecoder()
    nextPart.releaseDecoder()
  }

  override fun onRelease() {
    super.onRelease()
    audioSourcePlayerHolder.release()
    currentPart.releaseGlContext()
    nextPart.releaseGlContext()
    // Forces the next export frame to rebind its part after the GL context is gone.
    needsSeek = true
  }

  open fun onSeekStarted() {
    if (isPlaybackActive && editorShowState.isResumed()) {
      needsSeek = false
      videoState.setPreviewAvailable(true)
      videoState.setPresentationTime(0)
      flagAsDirty()
    }
  }

  open fun onSeekEnded() {
    updateAudioState(isFirstSetup = false)
  }

  open fun onFrameAdvanced() {
    if (isPlaybackActive) {
      // The post-increment computes the time for the old index, so index 0 yields time 0 and the
      // counter moves to 1.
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
      // Only in preview does a stop seek playback back to the start.
      videoState.requestSeek(0)
    }
  }

  open fun onVideoBrokenOrReady() {
    if (isPlaybackActive && !isExporting) {
      // Rebinding the same part sets its video source again; nothing happens when the slot has no
      // valid part.
      currentPart.bindPart(currentPart.boundPart())
      updateAudioState(isFirstSetup = false)
    }
  }

  fun resetParts() {
    // Holding the same lock as doOperation keeps a render from seeing half-reset slots.
    needsSetupLock.withLock {
      currentPart.reset()
      nextPart.reset()
      isFirstFrameLoaded = false
    }
  }

  override fun doOperation(requested: OperationRequest): ChunkTexture? {
    val isEmpty = compositionParts.isEmpty()
    if (isEmpty) {
      isPlaybackActive = false
      // The source of the chain, such as the loaded image, is passed on.
      return sourceTextureAsRequestedOrNull(requested)
    }
    needsSetupLock.withLock {
      if (!isFirstFrameLoaded && currentPart.hasFrame()) {
        isFirstFrameLoaded = true
        videoState.onVideoReady()
        loadState.onSourcePreloaded()
      }

      if (requested.isPreviewMode()) {
        isPlaybackActive = true

        var settings = videoState.getCurrentVideo()
        // Truncates to whole microseconds, e.g. 1_234_567_891 becomes 1_234_567_000.
        val time = currentTimeNanosValue / 1000L * 1000L
        // Despite its name, nextSettings is the part drawn now; the current video takes
        // precedence, and no part at this time makes the operation return null.
        val nextSettings = when (settings) {
          null -> compositionSettings.findPart(time, inclusiveEnd = true)
            ?: return null
          else -> settings
        }
        settings = when (settings) {
          // settings is the part from the second lookup, falling back to nextSettings; when it
          // differs, it is prepared in the spare slot.
          null -> compositionSettings.findPart(time, 1, true) ?: nextSettings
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
          // The spare slot is seeked no earlier than the part's own startOffset.
          nextPart.requestFrame(
            settings.startOffset.coerceAtLeast(settings.getTimeInPart(offsetInSeconds)),
            false
          )
          lastPartSettings = settings
        }

        // Calculate relative time for the clip
        val relativeTime = nextSettings.getTimeInPart(time)
        // Presentation time drops the trim offset only while there is no current video, then snaps
        // to the frame grid.
        videoState.setPresentationTime(VideoSource.durationSnapToFrame(time - startOffset, frameRate))

        // Apply time to current part
        currentPart.requestFrame(relativeTime, false)

        applyPendingSettings()
      } else {
        // Export and non-preview rendering look up the part strictly by time and decode it in the
        // current slot only.
        val settings = compositionSettings.findPart(currentTimeNanosValue)
        if (settings != null) {
          isPlaybackActive = true
          if (settings != lastSettings || needsSeek) {
            needsSeek = false
            val part = currentPart
            part.bindPart(settings)
            lastSettings = settings
          }

          val relativeTime = settings.getTimeInPart(currentTimeNanosValue)
          // Every exported frame is decoded at its exact time.
          currentPart.requestFrame(relativeTime, true)
          // Preview stays available while frames remain from relativeTime on or further parts
          // follow; the end of the last part turns it off.
          val needsMoreSeekPositions = currentPart.hasFramesAfter(relativeTime.minus(1)) || !settings.isLast
          videoState.setPreviewAvailable(needsMoreSeekPositions)
          videoState.setPresentationTime(frameTimeNanos)
        } else {
          // No part covers this time, so preview is marked unavailable.
          videoState.setPreviewAvailable(false)
        }
      }

      resultTexture.setSize(requested.width, requested.height)

      // Before the first preview frame arrives, the result texture is only activated and
      // deactivated and no video is drawn.
      if (requested.isPreviewMode() && !currentPart.hasFrame()) {
        val texture = resultTexture
        try {
          texture.activate(true, 0)
        } catch (exc: Exception) {
          exc.printStackTrace()
        } finally {
          // Runs in finally so deactivate always follows activate, even when activate throws.
          texture.deactivate()
        }
      } else {
        val partView = currentPart

        // The requested region is mapped from image coordinates into the centred source rect
        // below.
        val rect = MultiRect.obtain(requested.region)

        val drawMatrix = Matrix2.obtain()

        // The part's frames are already upright in its texture, so its size is the size as shown.
        val sourceRect = MultiRect.generateCenteredRect(
          MultiRect.obtain(),
          loadState.sourceSize.width.toDouble(),
          loadState.sourceSize.height.toDouble(),
          partView.width.toDouble(),
          partView.height.toDouble(),
          false
        )

        // Scales texture pixels to source units before trimming insets: a sourceRect width of 1920
        // over a part width of 960 gives 2, so a 10 px inset trims 20.
        val sourceRectScaleX = sourceRect.width / partView.width
        val sourceRectScaleY = sourceRect.height / partView.height
        sourceRect.top = sourceRect.top + partView.insetTop * sourceRectScaleY
        sourceRect.left = sourceRect.left + partView.insetLeft * sourceRectScaleX
        sourceRect.right = sourceRect.right - partView.insetRight * sourceRectScaleX
        sourceRect.bottom = sourceRect.bottom - partView.insetBottom * sourceRectScaleY
        drawMatrix.setRectToRect(RectF(editorShowState.getImageRect()),
          sourceRect, Matrix.ScaleToFit.CENTER)
        // Pooled MultiRect and Matrix2 objects go back to their pools once mapped.
        sourceRect.recycle()

        drawMatrix.mapRect(rect)
        drawMatrix.recycle()

        resultTexture.drawTexture(
          partView,
          rect,
          backgroundColor = -16777216
        )

        rect.recycle()
      }

      // Requesting another render keeps frames coming while playback or export runs.
      flagAsDirty()

      // A texture still 1x1, or with either side of 1, yields null instead of a result.
      return resultTexture.takeIf {
        it.width > 1 && it.height > 1
      }
    }
  }
}
