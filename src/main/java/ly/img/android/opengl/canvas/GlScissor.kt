package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Limits drawing to a rect: between [begin] and [end] only pixels inside the rect given to
 * [setScissor] are drawn. [end] restores the scissor state found by [begin].
 */
class GlScissor {

    private val rect = RectF()
    private val viewport = RectF()
    private var hasRect = false

    private var isActive = false
    private var wasEnabled = false
    private val previousBox = IntArray(4)

    /**
     * Sets the rect to draw in, in screen space, where [viewport] is the part of that space that fills
     * the GL viewport.
     *
     * @return this
     */
    fun setScissor(rect: RectF, viewport: RectF): GlScissor {
        this.rect.set(rect)
        this.viewport.set(viewport)
        hasRect = true
        if (isActive) {
            applyBox()
        }
        return this
    }

    /**
     * Turns the scissor test on for the rect. Without a rect the whole viewport stays drawable.
     */
    fun begin() {
        if (!isActive) {
            isActive = true
            wasEnabled = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST)
            GLES20.glGetIntegerv(GLES20.GL_SCISSOR_BOX, previousBox, 0)
        }
        applyBox()
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
    }

    /**
     * Restores the scissor test and box found by [begin]. Without a [begin] nothing happens.
     */
    fun end() {
        if (!isActive) {
            return
        }
        isActive = false
        GLES20.glScissor(previousBox[0], previousBox[1], previousBox[2], previousBox[3])
        if (!wasEnabled) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        }
    }

    private fun applyBox() {
        val glViewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, glViewport, 0)
        if (!hasRect) {
            GLES20.glScissor(glViewport[0], glViewport[1], glViewport[2], glViewport[3])
            return
        }
        val left = (rect.left - viewport.left) / viewport.width()
        val right = (rect.right - viewport.left) / viewport.width()
        var top = (rect.top - viewport.top) / viewport.height()
        var bottom = (rect.bottom - viewport.top) / viewport.height()
        if (!GlRenderTarget.isTexture) {
            // GL counts window rows from the bottom; a texture target keeps the image top in row 0.
            top = 1f - top
            bottom = 1f - bottom
        }
        val x0 = floor(glViewport[0] + min(left, right) * glViewport[2]).toInt()
        val x1 = ceil(glViewport[0] + max(left, right) * glViewport[2]).toInt()
        val y0 = floor(glViewport[1] + min(top, bottom) * glViewport[3]).toInt()
        val y1 = ceil(glViewport[1] + max(top, bottom) * glViewport[3]).toInt()
        GLES20.glScissor(x0, y0, max(0, x1 - x0), max(0, y1 - y0))
    }
}
