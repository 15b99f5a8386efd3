package programs

import android.graphics.RectF
import geometry.MultiRect
import ly.img.android.opengl.canvas.DEFAULT_VERTEX_SHADER
import ly.img.android.opengl.canvas.FRAGMENT_PRECISION
import ly.img.android.opengl.canvas.GlProgram
import textures.BlurMipMap

/**
 * The base of the focus blur programs: blurs the image held in a [BlurMipMap] along one direction
 * ([setCenter]) with a radius that changes over the image, from no blur where [blurWeight] is 0 to
 * [setRadius] where it is 1. Each fragment reads the level of the mip map whose texels fit its
 * radius (on a level with mipmaps, the mipmap that fits). Two passes in crossing directions give a blur in both directions.
 *
 * The target is either a level of a second mip map of the same layout ([setTextureRegion] tells
 * where the region lies inside it) or, with an all-zero texture region, a texture of just the
 * region.
 *
 * @param blurWeight GLSL of `float blurWeight(vec2 position)`: the share of the radius at a
 * position in image units; it may read the uniforms its subclass sets.
 */
abstract class FocusBlurProgram(private val blurWeight: String) : GlProgram(DEFAULT_VERTEX_SHADER, fragmentShader(blurWeight, 1)) {

    private var samplerCount = 1

    init {
        reset()
    }

    /**
     * Picks how the levels are read and from how many textures.
     */
    fun setTextureSource(type: BlurMipMap.SourceType, count: Int) {
        when (type) {
            BlurMipMap.SourceType.TEXTURE_CHOICE -> {
                samplerCount = count.coerceIn(1, MAX_SAMPLERS)
                setShaders(DEFAULT_VERTEX_SHADER, fragmentShader(blurWeight, samplerCount))
            }
        }
    }

    /**
     * Sets the pass values back: the target is the region itself and the direction is horizontal.
     */
    open fun reset() {
        setTextureRegion(0f, 0f, 0f, 0f)
        setCenter(1f, 0f)
    }

    /**
     * @param region the image region the mip map holds, in image units
     * @param crop the image; the blur reads nothing outside it
     * @param width the width of the region at level 0, in texels
     * @param height the height of the region at level 0, in texels
     */
    fun setRegion(region: MultiRect, crop: MultiRect, width: Int, height: Int) {
        val scaleX = region.width() / maxOf(1, width)
        val scaleY = region.height() / maxOf(1, height)
        setUniform("u_region", region.left, region.top, scaleX, scaleY)
        val bounds = RectF(
            (crop.left - region.left) / scaleX,
            (crop.top - region.top) / scaleY,
            (crop.right - region.left) / scaleX,
            (crop.bottom - region.top) / scaleY
        )
        setUniform("u_crop", bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    /**
     * The size of the region at level 0, in texels.
     */
    fun setSize(width: Int, height: Int) {
        setUniform("u_size", width.toFloat(), height.toFloat())
    }

    /**
     * The largest blur radius, in image units.
     */
    fun setRadius(radius: Float) {
        setUniform("u_radius", radius)
    }

    /**
     * Where the region lies in the target texture, as fractions of it; all zero when the target is
     * the region.
     */
    fun setTextureRegion(left: Float, top: Float, right: Float, bottom: Float) {
        setUniform("u_textureRegion", left, top, right, bottom)
    }

    /**
     * The direction of this pass.
     */
    fun setCenter(x: Float, y: Float) {
        setUniform("u_center", x, y)
    }

    /**
     * Reads the levels of [mipMap], laid out as its [BlurMipMap.levelData] says now.
     */
    fun setMipMap(mipMap: BlurMipMap) {
        val data = mipMap.levelData()
        for (level in 0 until samplerCount) {
            setUniformTexture("u_level$level", mipMap.textures()[minOf(level, mipMap.levelCount - 1)])
        }
        for (level in 0 until BlurMipMap.MAX_LEVELS) {
            setUniform("u_levelSize[$level]", data[4 * level].toFloat(), data[4 * level + 1].toFloat())
            setUniform("u_levelMargin[$level]", data[4 * level + 2].toFloat())
        }
    }

    /**
     * Draws the pass over the whole render target.
     */
    fun draw() {
        blitToViewPort()
    }

    private companion object {
        /** The texture units below the scratch unit. */
        const val MAX_SAMPLERS = 7

        fun fragmentShader(blurWeight: String, samplerCount: Int): String {
            val samplers = StringBuilder()
            val choice = StringBuilder()
            for (level in 0 until samplerCount) {
                samplers.append("uniform sampler2D u_level$level;\n")
                val read = "texture2D(u_level$level, (position / ${(1 shl level).toFloat()} + u_levelMargin[$level]) / u_levelSize[$level], bias)"
                if (level < samplerCount - 1) {
                    choice.append("    if (level < ${level + 0.5}) return $read;\n")
                } else {
                    choice.append("    return $read;\n")
                }
            }
            return FRAGMENT_PRECISION + samplers + """
uniform vec2 u_levelSize[${BlurMipMap.MAX_LEVELS}];
uniform float u_levelMargin[${BlurMipMap.MAX_LEVELS}];
uniform vec4 u_textureRegion;
uniform vec2 u_size;
uniform vec4 u_region;
uniform vec4 u_crop;
uniform float u_radius;
uniform vec2 u_center;
varying vec2 v_texCoord;
""" + blurWeight + """
vec4 readLevel(float level, vec2 position, float bias) {
""" + choice + """
}

void main() {
    // The place in texels of level 0, from the top left of the region.
    vec2 position = v_texCoord * u_size;
    if (u_textureRegion.z > u_textureRegion.x) {
        position = (v_texCoord - u_textureRegion.xy) / (u_textureRegion.zw - u_textureRegion.xy) * u_size;
    }
    vec2 imagePosition = u_region.xy + position * u_region.zw;
    float radius = u_radius * clamp(blurWeight(imagePosition), 0.0, 1.0) / u_region.z;
    // A level whose margin (5 texels) covers the radius, so its texels are about a quarter of it.
    float level = clamp(ceil(log2(max(radius / 5.0, 1.0))), 0.0, ${(samplerCount - 1).toFloat()});
    vec2 direction = length(u_center) > 0.0 ? normalize(u_center) : vec2(1.0, 0.0);
    float spacing = radius / 4.0;
    // A texture with mipmaps (the last level standing in for the levels after it) is read from
    // the mipmap whose texels fit the spacing.
    float bias = max(0.0, log2(max(spacing, 1.0)) - level);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -4; i <= 4; i++) {
        float t = float(i);
        float weight = exp(-t * t / 8.0);
        vec2 samplePosition = clamp(position + direction * t * spacing, u_crop.xy, u_crop.zw);
        sum += readLevel(level, samplePosition, bias) * weight;
        total += weight;
    }
    gl_FragColor = sum / total;
}
"""
        }
    }
}
