/*
 * Draws the selected overlay image over the source texture, using the settings' opacity and blend
 * mode and clipped to the transformed crop area. fitRect sizes the image so that it covers the
 * crop rect. Preview draws reload the bitmap for the visible region every time. Other draws upload
 * it once and reuse it until glSetup or invalidateOverlay clears overlayApplied. Rects made during
 * a draw are registered with a pooled GlContextHolder and recycled at the end.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.layer.base.GlCanvasLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.PooledTouchEvent
import geometry.GlContextHolder
import geometry.MultiRect
import programs.GlProgramLayerDraw
import app.request.OperationRequest
import textures.ChunkTexture
import textures.GlImageTexture

open class OverlayGlLayer(
  stateHandler: StateHandler,
  settings: OverlaySettings
) : GlCanvasLayer(stateHandler) {

  private val overlaySettings = settings
  /**
   * Set once overlayTexture holds a bitmap, and while it is set, non-preview draws skip reloading.
   */
  private var overlayApplied = false
  private val transformSettingsDelegate by lazy {
    this.stateHandler.getStateModel(TransformSettings::class.java)
  }

  private val scissor by SetupInit { GlScissor() }
  private val layerRect by SetupInit { GlLayerRect() }
  private val overlayTexture by SetupInit { GlImageTexture.LINEAR() }
  private val programLayerDraw by SetupInit { GlProgramLayerDraw() }

  init {
    willDrawUi = false
  }

  protected fun redraw() {
    render()
  }

  protected fun invalidateOverlay() {
    overlayApplied = false
    render()
  }

  private fun loadOverlayBitmap(requested: OperationRequest, rect: MultiRect) {
    val currentOverlay = overlaySettings.overlayAsset
    if (currentOverlay != OverlayAsset.noOverlay) {
      val overlayImage = currentOverlay.imageSource
      // Final output loads the whole image at the requested pixel size. Preview loads only the
      // part within rect and the rounded-out region. Either path uses a placeholder when no bitmap
      // comes back.
      val bitmap = if (!requested.isPreviewMode()) {
        overlayImage.getBitmap(requested.width, requested.height, false)
          ?: BitmapLoader.getPlaceholder()
      } else {
        overlayImage.getBitmap(rect, Rect().also { requested.region.roundOut(it) })
          ?: BitmapLoader.placeholderBitmap
      }

      overlayTexture.setBitmap(bitmap)
      overlayApplied = true
      render()
    }
  }

  override fun shouldRender(): Boolean {
    return OverlayAsset.noOverlay != overlaySettings.overlayAsset
  }

  override fun onDrawLayerGl(requested: OperationRequest, chunkTexture: ChunkTexture?) {
    val contextHolder: GlContextHolder = GlContextHolder.obtain()
    val currentOverlay = overlaySettings.overlayAsset
    if (OverlayAsset.noOverlay != currentOverlay) {
      // This is the crop area in this request's coordinates, and it bounds both the overlay size
      // and the scissor.
      val contextRect = transformSettingsDelegate.getCropRectTransformed(requested.getTransformation())

      contextHolder.recyclables.add(contextRect)
      contextHolder.attach(contextRect)

      val imageSize = currentOverlay.imageSource.size
      var imageRect = fitRect(
        contextRect,
        imageSize.width,
        imageSize.height
      )

      contextHolder.recyclables.add(imageRect)
      contextHolder.attach(imageRect)

      val rect = requested.region

      // Preview reloads on each draw, since each preview request can cover a different region.
      if (requested.isPreviewMode()) {
        loadOverlayBitmap(requested, imageRect)
        // The preview bitmap is loaded for the visible area only
        imageRect = rect
      } else if (!overlayApplied) {
        loadOverlayBitmap(requested, imageRect)
      }

      // The covering overlay can extend past the crop area, and the scissor keeps it from drawing
      // outside.
      scissor.setScissor(contextRect, rect)
      scissor.begin()

      layerRect.apply {
        setShape(imageRect, null, rect)
        setTextureRect(imageRect, null, rect)
        val program = programLayerDraw
        enable(program)
        program.apply {
          setOverlayTexture(overlayTexture)
          opacity = overlaySettings.intensity
          blendMode = overlaySettings.blendMode
          if (chunkTexture != null) setSourceTexture(chunkTexture)
        }

        draw()
        disable()
      }
      scissor.end()

      scissor.end()
    }
    contextHolder.recycle()
  }

  override fun glSetup(): Boolean {
    super.glSetup()
    // After a new GL setup the texture has to be filled again, so the next draw reloads it. True
    // is returned whatever the base setup returned.
    overlayApplied = false
    return true
  }

  override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
    return false
  }

  override fun setImageRect(rect: Rect) {}
  override fun onMotionEvent(event: PooledTouchEvent) {}
  override fun isRelativeToCrop() = false
  override fun onDrawUI(canvas: Canvas) {}

  companion object {
    /** Scales the image size so that it covers contextRect, anchored at its top left corner. */
    fun fitRect(contextRect: MultiRect, imageWidth: Int, imageHeight: Int): MultiRect {
      return MultiRect.obtainEmpty().apply {
        // For a 200x100 context (aspect ratio 2) and a 100x100 image, the scale is 100/200 = 0.5,
        // which gives a 200x200 rect. A 400x100 image instead scales by 100/100 = 1 and stays
        // 400x100.
        val result = if (imageWidth.toFloat() / imageHeight < contextRect.aspectRatio) {
          imageWidth / contextRect.width()
        } else {
          imageHeight / contextRect.height()
        }

        top = contextRect.top
        left = contextRect.left
        right = contextRect.left + imageWidth / result
        bottom = contextRect.top + imageHeight / result
      }
    }
  }
}
