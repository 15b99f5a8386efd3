/*
 * Renders the current preview texture over the full view through OpenGL. Each frame clears to
 * opaque black and draws the texture from RoxLoadOperation if one exists. Because isDrawRequested
 * always returns true, every frame posts another render request, so drawing repeats continuously.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import delegates.PropertyDelegate
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlShapeData
import programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.GlView

/**
 * Simple view which draws the texture loaded by [RoxLoadOperation].
 */
open class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GlView(context, attrs, defStyleAttr) {
  /**
   * Full-rectangle shape the texture is drawn across.
   */
  private val shape by PropertyDelegate { GlCanvas(GlShapeData.FULL_RECT, true) }
  private val shapeDrawProgram by PropertyDelegate { GlProgramShapeDraw() }

  override fun drawFrame() {
    GLES20.glClearColor(0F, 0F, 0F, 1F)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    // When no texture is available the frame shows only the black clear.
    val texture = RoxLoadOperation.getPreviewTexture()
    if (texture != null) {
      shapeDrawProgram.setTexture(texture)
      shape.enable(shapeDrawProgram)
      shapeDrawProgram.setTexture(texture)
      shape.draw()
      // The program is disabled again after every draw.
      shape.disable()
    }
    if (isDrawRequested) {
      // Posting queues the next render request on the view's message queue instead of calling it
      // within drawFrame.
      post { requestRender() }
    }
  }

  override val isDrawRequested: Boolean
    get() = true
}
