/*
 * Draws the incoming frame onto the default framebuffer, which is the window surface. It clears
 * that surface if asked, passes the frame's aspect ratio to the shape program and blits the frame
 * over the full viewport. The input is returned unchanged.
 */
package ly.img.android.pesdk.backend.operator.preview

import android.opengl.GLES20
import programs.GlProgramShapeDraw
import textures.ChunkTexture

/**
 * Draws the frame into the current surface (the preview view), filling it without stretching.
 */
class GlCameraDrawOperation : GlCameraOperation() {
    private val program = GlProgramShapeDraw()

    override fun render(input: ChunkTexture, clear: Boolean): ChunkTexture {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
        // A zero-height frame skips this step, which avoids a division by zero; the program keeps
        // the ratio it had before.
        if (input.height > 0) {
            program.setAspectRatio(input.width.toFloat() / input.height)
        }
        program.setTexture(input)
        program.use()
        program.blitToViewPort()
        return input
    }

    override fun release() {
        program.releaseGlContext()
    }
}
