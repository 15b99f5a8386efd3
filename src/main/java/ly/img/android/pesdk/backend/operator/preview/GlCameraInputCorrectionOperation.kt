/*
 * Rotates the camera frame by the controller's orientation and mirrors it horizontally for the
 * front camera. The result is drawn into an owned framebuffer texture sized to the turned frame,
 * and that texture is returned as the next step's input. The controller is asked again on every
 * render, so a change of orientation or camera applies from the next frame.
 */
package ly.img.android.pesdk.backend.operator.preview

import android.graphics.Matrix
import android.graphics.RectF
import ly.img.android.camera.CameraController
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.textures.GlFrameBufferTexture
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import app.AppContext

/**
 * Turns the camera frame by the camera orientation and mirrors the front camera, so the frame
 * shows as the user sees it.
 */
class GlCameraInputCorrectionOperation : GlCameraOperation() {
    private val target = GlFrameBufferTexture()
    private val shape = GlShape(false)
    private val program = GlProgramShapeDraw()

    override fun render(input: ChunkTexture, clear: Boolean): ChunkTexture {
        val camera = CameraController.getInstance2(AppContext.getContext())
        // An orientation of 90 or 270 swaps width and height: a 1920x1080 frame turned by 90 gives
        // a 1080x1920 target.
        val turned = camera.orientation % 180 != 0
        val targetWidth = if (turned) input.height else input.width
        val targetHeight = if (turned) input.width else input.height
        target.setSize(targetWidth, targetHeight)
        val rect = RectF(0f, 0f, input.width.toFloat(), input.height.toFloat())
        val viewport = RectF(0f, 0f, targetWidth.toFloat(), targetHeight.toFloat())
        // Rotation and mirroring both pivot on the source centre. The translation then moves that
        // centre onto the target centre, e.g. from (960,540) to (540,960).
        val matrix = Matrix().apply {
            postRotate(camera.orientation.toFloat(), rect.centerX(), rect.centerY())
            if (camera.isFrontCamera) {
                postScale(-1f, 1f, rect.centerX(), rect.centerY())
            }
            postTranslate(viewport.centerX() - rect.centerX(), viewport.centerY() - rect.centerY())
        }
        target.activate(false)
        try {
            shape.setShape(rect, matrix, viewport)
            program.setTexture(input)
            shape.enable(program)
            shape.draw()
            shape.disable()
        } finally {
            target.deactivate()
        }
        return target
    }

    override fun release() {
        target.releaseGlContext()
        shape.releaseGlContext()
        program.releaseGlContext()
    }
}
