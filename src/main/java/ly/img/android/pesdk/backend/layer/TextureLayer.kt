/*
 * Draws one textured quad over the area of the transformed crop rect, clipped by a scissor to that
 * rect. glSetup builds the scissor, quad drawer, shader program and texture, and must run before
 * onDrawLayer because all four are lateinit. The texture holds a 512 by 512 bitmap uploaded once
 * during setup. Each draw fits a 512 by 512 box inside the crop rect, centres it there, and turns
 * its corners into the vertex data the quad drawer needs.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import app.AppContext
import geometry.Matrix2
import geometry.MultiRect
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.canvas.GlShapeDrawer
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledTouchEvent
import programs.GlProgramShapeDraw
import app.request.OperationRequest
import textures.GlImageTexture

class TextureLayer(stateHandler: StateHandler) : GlDrawLayer(stateHandler) {


  override fun render() {
    super.render()

  }

  /**
   * Corners of the unit square in triangle-strip order, so four vertices give two triangles
   * covering the quad.
   */
  private val unitQuadCoords = floatArrayOf(
    0f, 0f,
    0f, 1f,
    1f, 0f,
    1f, 1f
  )
  /**
   * Scratch buffers reused on every draw, each holding four corners as x,y pairs.
   */
  private val vertexCoords = FloatArray(8)
  private val transformedCoords = FloatArray(8)

  private lateinit var scissor: GlScissor
  private lateinit var programLayerDraw: GlProgramShapeDraw
  private lateinit var texture: GlImageTexture

  private lateinit var layerShape: GlShapeDrawer

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  @Suppress("ReturnCount")
  override fun glSetup(): Boolean {
    scissor = GlScissor()
    layerShape = GlShapeDrawer(GlShape.TYPE_QUAD, false)
    texture = GlImageTexture()
    // Parameters are set before uploadTexture runs, so the uploaded bitmap is sampled with linear
    // filtering and clamped edges.
    texture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

    uploadTexture()

    programLayerDraw = GlProgramShapeDraw()
    return true
  }

  override fun onMotionEvent(event: PooledTouchEvent) {
  }

  override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
    return false
  }

  override fun onDrawLayer(requested: OperationRequest) {
    val screenRect = transformSettings.getCropRectTransformed(requested.getTransformation())
    scissor.setScissor(screenRect, requested.region)
      .begin()

    // Fits a 512 by 512 box to the crop rect on screen and moves its centre to the crop rect's
    // centre.
    val centeredRect = createCenteredRect(screenRect)
    centeredRect.getPoints(transformedCoords)
    // The rect is recycled straight after its corners are copied out, so it must not be used after
    // this line.
    centeredRect.recycle()

    screenRect.recycle()

    val matrix = Matrix2.obtain()

    requested.getTransformation()

    matrix.mapPoints(transformedCoords)
    matrix.recycle()


    // Both arrays start with the same corners so that mapCoords and applyVertices each convert an
    // identical set for the region.
    System.arraycopy(transformedCoords, 0, vertexCoords, 0, 8)

    GlShape.mapCoords(transformedCoords, requested.region)
    GlShape.applyVertices(vertexCoords, requested.region)

    layerShape.setCoords(vertexCoords, unitQuadCoords, transformedCoords)


    layerShape.enable(programLayerDraw)

    programLayerDraw.setTexture(texture)
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)


    layerShape.disable()
    scissor.end()
  }

  /**
   * Uses the same 512 by 512 size as the bitmap uploaded in uploadTexture.
   */
  fun createCenteredRect(contextRect: RectF): MultiRect {
    val width = 512.0
    val height = 512.0
    val viewWidth = contextRect.width()
    val viewHeight = contextRect.height()
    return MultiRect.generateCenteredRect(
      MultiRect.obtainEmpty(),
      width, height, viewWidth.toDouble(), viewHeight.toDouble(), false
    ).setCenter(contextRect.centerX(), contextRect.centerY())
  }

  private fun uploadTexture() {
    val rect = MultiRect.obtain(0, 0, 512, 512)
    val config = Bitmap.Config.ARGB_8888

    val bitmap = AppContext.drawBitmap(Bitmap.createBitmap(512, 512, config), rect, 0F, 0F)

    rect.recycle()

    texture.setBitmap(bitmap)
  }

  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
    imageRectF.set(rect)
  }

  private val imageRect = Rect()
  private val imageRectF = RectF()

  /**
   * Resolved when the layer is constructed, unlike the lazy lookups used elsewhere.
   */
  private var transformSettings: TransformSettings = stateHandler.getStateModel(TransformSettings::class.java)

  init {
    // The layer does not draw UI.
    willDrawUi = false
  }
}
