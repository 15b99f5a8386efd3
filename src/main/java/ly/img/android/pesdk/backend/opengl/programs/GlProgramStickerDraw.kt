package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.canvas.COLOR_MATRIX_FUNCTION
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.EXTERNAL_TEXTURE_EXTENSION
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.ChunkTexture

/**
 * Draws a sticker texture onto its shape (a [ly.img.android.opengl.canvas.GlLayerRect]) through a
 * colour matrix, optionally cut out by a segmentation mask.
 *
 * The crop ([setCrop], relative to the viewport) limits the sticker: outside it the sticker's
 * pixels take the background colour ([setBackgroundColor]), so they vanish against a background of
 * that colour, or are cut away with a transparent one. The crop edge is softened over a thousandth
 * of the viewport height divided by the zoom ([setScale]); [setAspectRatio] (viewport width /
 * height) keeps that band equally wide on all sides.
 */
class GlProgramStickerDraw : GlProgram(DEFAULT_VERTEX_SHADER, fragmentShader(false)) {

    private var isBlending = true
    private var isExternalInput = false

    init {
        setColorMatrixUniforms(null)
        setUniform("u_backgroundColor", 0f, 0f, 0f, 0f)
        setUniform("u_crop", 0.5f, 0.5f, 1f, 1f)
        setUniform("u_aspectRatio", 1f)
        setUniform("u_scale", 1f)
        setUniform("u_segmentationMode", 0f)
    }

    /**
     * True (the default) to blend the sticker over what is there, false to replace it.
     */
    fun setBlending(blending: Boolean) {
        isBlending = blending
    }

    /**
     * True if the textures given to [setTexture] are `GL_TEXTURE_EXTERNAL_OES` textures.
     */
    fun setExternalTextureInput(external: Boolean) {
        if (external != isExternalInput) {
            isExternalInput = external
            setShaders(DEFAULT_VERTEX_SHADER, fragmentShader(external))
        }
    }

    fun setTexture(texture: ChunkTexture) {
        setUniformTexture("u_image", texture)
    }

    /**
     * Sets the mask used while the segmentation mode is 1: its alpha is the part of the sticker kept.
     */
    fun setMaskTexture(mask: ChunkTexture) {
        setUniformTexture("u_mask", mask)
    }

    /**
     * 1 cuts the sticker out with the mask of [setMaskTexture], 0 draws it whole.
     */
    fun setSegmentationMode(mode: Int) {
        setUniform("u_segmentationMode", mode.toFloat())
    }

    /**
     * Sets the colour matrix applied to the sticker; null is the identity.
     */
    fun setColorMatrix(colorMatrix: ColorMatrix?) {
        setColorMatrixUniforms(colorMatrix)
    }

    /**
     * Sets the RGBA colour (0..1, straight alpha) of the sticker pixels outside the crop.
     */
    fun setBackgroundColor(color: FloatArray) {
        require(color.size >= 4) { "The background colour needs red, green, blue and alpha" }
        setUniform("u_backgroundColor", color[0], color[1], color[2], color[3])
    }

    /**
     * Sets the width / height of the viewport.
     */
    fun setAspectRatio(aspectRatio: Float) {
        setUniform("u_aspectRatio", aspectRatio)
    }

    /**
     * Sets the zoom of the view; the soft crop edge gets narrower as it grows.
     */
    fun setScale(scale: Float) {
        setUniform("u_scale", scale)
    }

    /**
     * Sets the crop by its centre and size, as parts of the viewport width and height.
     */
    fun setCrop(centerX: Float, centerY: Float, width: Float, height: Float) {
        setUniform("u_crop", centerX, centerY, width, height)
    }

    override fun onUse() {
        if (isBlending) {
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    private companion object {
        fun fragmentShader(external: Boolean): String {
            val sampler = if (external) "samplerExternalOES" else "sampler2D"
            return (if (external) EXTERNAL_TEXTURE_EXTENSION else "") + FRAGMENT_PRECISION + COLOR_MATRIX_FUNCTION + """
uniform $sampler u_image;
uniform sampler2D u_mask;
uniform float u_segmentationMode;
uniform vec4 u_backgroundColor;
uniform vec4 u_crop;
uniform float u_aspectRatio;
uniform float u_scale;
varying vec2 v_texCoord;
varying vec2 v_viewPosition;
const float EDGE = 0.001;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    if (u_segmentationMode > 0.5) {
        color *= texture2D(u_mask, v_texCoord).a;
    }
    color = applyColorMatrix(color);

    // How far the fragment lies outside the crop, in viewport heights (negative inside).
    vec2 outside = (abs(v_viewPosition - u_crop.xy) - 0.5 * u_crop.zw) * vec2(u_aspectRatio, 1.0);
    float outsideDistance = max(outside.x, outside.y);
    float edge = EDGE / max(u_scale, 0.0001);
    float background = smoothstep(0.0, edge, outsideDistance);

    vec4 backgroundColor = vec4(u_backgroundColor.rgb * u_backgroundColor.a, u_backgroundColor.a) * color.a;
    gl_FragColor = mix(color, backgroundColor, background);
}
"""
        }
    }
}
