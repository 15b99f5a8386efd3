/*
 * Draws an image sticker that may be an animated GIF, and uses a GifTexture in place of the base
 * texture when the image source has the GIF format. isGif is the shared switch: checkType sets it
 * from the current config, and setup, the refresh task and drawing all read it. Each of them
 * clears isGif when the raw stream can't be opened. Setup creates the GifTexture once, later
 * refreshes reload into that same texture, and each draw advances its frame before the base
 * renderer draws.
 */
package ly.img.android.pesdk.backend.layer

import android.opengl.GLES20
import java.io.InputStream
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import app.request.OperationRequest
import textures.ChunkTexture
import textures.GifTexture

open class AnimatedStickerGlLayer(
  stateHandler: StateHandler,
  settings: ImageStickerLayerSettings
) : ImageStickerRenderer(stateHandler, settings) {

  private val videoState by lazy {
    this.stateHandler.getStateModel(VideoState::class.java)
  }

  var gifTexture: GifTexture? = null

  /**
   * Falls back to the base texture when the sticker isn't a GIF or no GifTexture exists.
   */
  override var glTexture: ChunkTexture
    get() = (if (isGif) gifTexture else null) ?: super.glTexture
    set(value) {
      super.glTexture = value
    }

  override fun onDrawLayer(requested: OperationRequest) {
    if (isGif) {
      // Negative times are clamped to 0 and then divided by 1,000,000 for updateFrame, whose flag
      // is true while the video state can't preview.
      val presentationTime = videoState.getPresentationTime().coerceAtLeast(0L)
      gifTexture?.updateFrame(
        presentationTime / 1000000L,
        !videoState.canPreview()
      )
    }
    super.onDrawLayer(requested)
  }

  internal fun checkType() {
    isGif = settings.getCurrentConfig().imageSource.imageFormat === ImageFileFormat.GIF
  }

  override fun afterGlSetupDone() {
    if (isGif) {
      refreshSync()
    } else {
      super.afterGlSetupDone()
    }
  }

  override fun glSetup(): Boolean {
    var b = super.glSetup()

    checkType()
    if (isGif && b) {

      val rawStream: InputStream? = try {
        settings.getCurrentConfig().imageSource.rawStream
      } catch (e: Exception) {
        e.printStackTrace()
        null
      }

      if (rawStream != null) {
        gifTexture = GifTexture().apply {
          setFilter(GLES20.GL_LINEAR)
          loadGif(rawStream)
          spriteWidth = width
          spriteHeight = height
        }
      } else {
        isGif = false
      }
      // Reached only for a GIF whose base setup succeeded. These flags and the true result are
      // also set when the stream failed and the layer fell back to a still image.
      isCacheLoading = false
      b = true
      isInitialTextureRendered = true
    }
    return b
  }

  internal var isGif: Boolean = false

  private val loadGifTask = object : ThreadUtils.Task(
    "AnimatedStickerGlLayer${System.identityHashCode(null)}"
  ) {
    override fun run() {
      checkType()
      if (isGif) {
        // Reloading writes into the GifTexture created by glSetup, so the task does nothing before
        // setup.
        if (!isSetupDone) {
          return
        }

        val gifTexture = gifTexture
        val rawStream: InputStream? = try {
          settings.getCurrentConfig().imageSource.rawStream
        } catch (e: Exception) {
          e.printStackTrace()
          null
        }
        if (rawStream != null && gifTexture != null) {
          gifTexture.loadGif(rawStream)
          spriteWidth = gifTexture.width
          spriteHeight = gifTexture.height
          return
        } else {
          isGif = false
        }
      }
      superRefresh()
    }
  }

  override fun refresh() {
    // Starts the task instead of running it inline; refreshSync runs it directly for GIFs.
    loadGifTask.start()
  }

  override fun refreshSync(): Boolean {
    return if (isGif) {
      loadGifTask.run()
      true
    } else {
      super.refreshSync()
    }
  }

  /**
   * Lets the task reach the base refresh, because calling refresh from run would just start the
   * task again.
   */
  private fun superRefresh() = super.refresh()
}
