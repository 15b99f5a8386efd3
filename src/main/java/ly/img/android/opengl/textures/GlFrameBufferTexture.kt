package ly.img.android.opengl.textures

import android.graphics.Color
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlLayerRect
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import textures.GlTexture

/**
 * A [GlTexture] render target that can also be filled with a part of another texture.
 */
open class GlFrameBufferTexture @JvmOverloads constructor(width: Int = 0, height: Int = 0) : GlTexture(width, height) {

    private var drawRect: GlLayerRect? = null
    private var drawProgram: GlProgramShapeDraw? = null

    /**
     * Fills this texture with the part [rect] of [texture], in pixels of [texture]; where [rect]
     * reaches past [texture], [backgroundColor] (an ARGB colour) shows.
     */
    fun drawTexture(texture: ChunkTexture, rect: RectF, backgroundColor: Int) {
        val shape = drawRect ?: GlLayerRect().also { drawRect = it }
        val program = drawProgram ?: GlProgramShapeDraw().also { drawProgram = it }
        activate(false)
        try {
            val alpha = Color.alpha(backgroundColor) / 255f
            GLES20.glClearColor(
                Color.red(backgroundColor) / 255f * alpha,
                Color.green(backgroundColor) / 255f * alpha,
                Color.blue(backgroundColor) / 255f * alpha,
                alpha
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            // The texture's own bounds placed in a viewport that is the wanted part of it.
            shape.setShape(RectF(0f, 0f, texture.width.toFloat(), texture.height.toFloat()), null, rect)
            program.setTexture(texture)
            shape.enable(program)
            shape.draw()
            shape.disable()
        } finally {
            deactivate()
        }
    }
}
