package filterprograms

import android.opengl.GLES20
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Draws an image through a colour look-up table (see [filters.LutFilter]): an image of tiles, one
 * tile per blue step, each tile holding red along x and green along y. The looked-up colour is
 * mixed with the original by the intensity. It replaces the render target.
 */
class GlProgram3DLut : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    private var textureAspectRatio = 0f

    init {
        setUniform("u_textureScale", 1f, 1f)
        setUniform("u_intensity", 1f)
    }

    fun setImageTexture(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    fun setLutTexture(texture: ChunkTexture) {
        setUniformTexture("u_lut", texture)
    }

    fun setHorizontalTileCount(count: Int) {
        setUniform("u_horizontalTileCount", count.toFloat())
    }

    fun setVerticalTileCount(count: Int) {
        setUniform("u_verticalTileCount", count.toFloat())
    }

    /**
     * @param size the side of one tile in pixels
     */
    fun setTextureSize(size: Int) {
        setUniform("u_tileSize", size.toFloat())
    }

    /**
     * @param intensity 0 keeps the image, 1 shows the looked-up colours
     */
    fun setIntensity(intensity: Float) {
        setUniform("u_intensity", intensity)
    }

    /**
     * Sets the width / height of the image so it covers the viewport without being stretched; 0
     * stretches it over the shape.
     */
    fun setAspectRatio(aspectRatio: Float) {
        textureAspectRatio = aspectRatio
    }

    override fun onUse() {
        GLES20.glDisable(GLES20.GL_BLEND)
        setUniform("u_textureScale", *coverScale(textureAspectRatio))
    }

    private companion object {
        const val FRAGMENT_SHADER = FRAGMENT_PRECISION + """
uniform sampler2D u_image;
uniform sampler2D u_lut;
uniform float u_horizontalTileCount;
uniform float u_verticalTileCount;
uniform float u_tileSize;
uniform float u_intensity;
uniform vec2 u_textureScale;
varying vec2 v_texCoord;

vec2 tileCoord(float tile, vec2 inTile) {
    vec2 position = vec2(mod(tile, u_horizontalTileCount), floor(tile / u_horizontalTileCount));
    return (position + inTile) / vec2(u_horizontalTileCount, u_verticalTileCount);
}

void main() {
    vec4 color = texture2D(u_image, (v_texCoord - 0.5) * u_textureScale + 0.5);
    vec3 straight = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    float steps = u_horizontalTileCount * u_verticalTileCount;
    float blue = straight.b * (steps - 1.0);
    float lowerTile = floor(blue);
    float upperTile = min(lowerTile + 1.0, steps - 1.0);
    // Texel centres of the tile, so linear filtering never reads the next tile.
    vec2 inTile = (straight.rg * (u_tileSize - 1.0) + 0.5) / u_tileSize;
    vec3 lookedUp = mix(
        texture2D(u_lut, tileCoord(lowerTile, inTile)).rgb,
        texture2D(u_lut, tileCoord(upperTile, inTile)).rgb,
        blue - lowerTile
    );
    vec3 result = mix(straight, lookedUp, u_intensity);
    gl_FragColor = vec4(result * color.a, color.a);
}
"""
    }
}

/**
 * The texture coordinate scale that lets an image of [aspectRatio] cover the current viewport;
 * 1, 1 for an aspect ratio of 0.
 */
internal fun coverScale(aspectRatio: Float): FloatArray {
    var scaleX = 1f
    var scaleY = 1f
    if (aspectRatio > 0f) {
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        if (viewport[2] > 0 && viewport[3] > 0) {
            val viewportAspectRatio = viewport[2].toFloat() / viewport[3]
            if (aspectRatio > viewportAspectRatio) {
                scaleX = viewportAspectRatio / aspectRatio
            } else {
                scaleY = aspectRatio / viewportAspectRatio
            }
        }
    }
    return floatArrayOf(scaleX, scaleY)
}
