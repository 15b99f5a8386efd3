package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.util.ArrayDeque

/**
 * The stack of texture render targets of the calling GL thread.
 *
 * A texture that becomes the render target pushes its frame buffer; the frame buffer, viewport and
 * scissor test that were in use before are restored when it is popped. While a texture is the
 * target, [isTexture] is true: textures keep the top row of their image at t = 0 (as a Bitmap is
 * uploaded), so programs and scissors turn the y axis around when they draw into one.
 */
internal object GlRenderTarget {

    private class Entry(val previousFrameBuffer: Int, val previousViewport: IntArray, val previousScissor: Boolean)

    private val stacks = object : ThreadLocal<ArrayDeque<Entry>>() {
        override fun initialValue() = ArrayDeque<Entry>()
    }

    val isTexture: Boolean
        get() = stacks.get()!!.isNotEmpty()

    /**
     * Binds [frameBuffer] with a viewport of [width] x [height] and the scissor test off.
     */
    fun push(frameBuffer: Int, width: Int, height: Int) {
        val binding = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0)
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        val scissor = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST)
        stacks.get()!!.push(Entry(binding[0], viewport, scissor))

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }

    /**
     * Restores what the matching [push] found. Nothing happens when the stack is empty.
     */
    fun pop() {
        val entry = stacks.get()!!.poll() ?: return
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, entry.previousFrameBuffer)
        val viewport = entry.previousViewport
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
        if (entry.previousScissor) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        } else {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        }
    }
}
