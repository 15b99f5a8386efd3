package programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Copies a texture with [blitToViewPort] so that the ints read back from the target (see
 * [textures.GlTexture.readPixels]) are android colours: straight (not premultiplied) alpha, and red
 * and blue swapped, so the bytes red, green, blue, alpha of a little-endian int read as ARGB.
 */
class ColorShiftProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setSourceTexture(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 straight = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    gl_FragColor = vec4(straight.b, straight.g, straight.r, color.a);
}
"""
    }
}
