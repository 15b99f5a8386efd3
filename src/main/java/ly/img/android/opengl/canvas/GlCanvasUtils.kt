package ly.img.android.opengl.canvas

/**
 * Helpers for drawing with programs.
 */
object GlCanvasUtils {

    /**
     * Makes [program] current with the 2D texture [textureId] as the image it draws (its sampler
     * `u_image`). The pixels are drawn by the shape the program is then enabled on.
     */
    @JvmStatic
    fun drawTexture(program: GlProgram, textureId: Int) {
        program.useWithImage(textureId)
    }
}
