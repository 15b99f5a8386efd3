package ly.img.android.opengl.canvas

import android.graphics.ColorMatrix
import android.opengl.GLES20
import textures.ChunkTexture

/**
 * The vertex attributes every [GlShape] binds, by location.
 */
private val ATTRIBUTE_NAMES = arrayOf("a_position", "a_texCoord", "a_textureRectCoord")

internal const val ATTRIBUTE_COUNT = 3

/**
 * The texture unit textures use to upload and change their content; programs bind their samplers
 * to the units below it.
 */
internal const val SCRATCH_TEXTURE_UNIT = 7

/**
 * The sampler that holds the image a program draws.
 */
internal const val IMAGE_SAMPLER = "u_image"

/**
 * Passes the three coordinate sets of a [GlShape] on. `v_viewPosition` is the place in the viewport
 * (0..1, y down). `u_flipY` is set by [GlProgram.use]: -1 while a texture is the render target, so
 * the top of the image lands in the texture's first row.
 */
internal const val DEFAULT_VERTEX_SHADER = """
attribute vec2 a_position;
attribute vec2 a_texCoord;
attribute vec2 a_textureRectCoord;
uniform float u_flipY;
varying vec2 v_texCoord;
varying vec2 v_textureRectCoord;
varying vec2 v_viewPosition;
void main() {
    v_texCoord = a_texCoord;
    v_textureRectCoord = a_textureRectCoord;
    v_viewPosition = vec2(a_position.x + 1.0, 1.0 - a_position.y) * 0.5;
    gl_Position = vec4(a_position.x, a_position.y * u_flipY, 0.0, 1.0);
}
"""

/**
 * The precision statement fragment shaders start with (after any extension line).
 */
internal const val FRAGMENT_PRECISION = """
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
"""

/**
 * Enables the sampler type `samplerExternalOES`; it has to come first in a fragment shader.
 */
internal const val EXTERNAL_TEXTURE_EXTENSION = "#extension GL_OES_EGL_image_external : require\n"

/**
 * GLSL for [GlProgram.setColorMatrixUniforms]: applies `u_colorMatrix` and `u_colorOffset` to the
 * straight (not premultiplied) colour of a premultiplied texel, like an android ColorMatrix.
 */
internal const val COLOR_MATRIX_FUNCTION = """
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
vec4 applyColorMatrix(vec4 color) {
    vec4 straight = vec4(color.a > 0.0 ? color.rgb / color.a : vec3(0.0), color.a);
    straight = clamp(u_colorMatrix * straight + u_colorOffset, 0.0, 1.0);
    return vec4(straight.rgb * straight.a, straight.a);
}
"""

/**
 * A shader program: compiled and linked on its first [use] on the GL thread, and again after the
 * GL context was released.
 *
 * Uniform values are kept, so they may be set before the program is linked or current; each [use]
 * uploads them all again and binds the textures to their units (one unit per sampler, from 0).
 * Vertex attributes are bound to the locations [GlShape] uses: `a_position`, `a_texCoord`,
 * `a_textureRectCoord`. A vertex shader that wants upright images in texture render targets
 * multiplies its y by the uniform `u_flipY`, as [DEFAULT_VERTEX_SHADER] does.
 */
abstract class GlProgram(private var vertexShader: String, private var fragmentShader: String) : GlObject() {

    private abstract class Uniform {
        abstract fun upload(location: Int)
    }

    private class FloatUniform(val values: FloatArray) : Uniform() {
        override fun upload(location: Int) {
            when (values.size) {
                1 -> GLES20.glUniform1f(location, values[0])
                2 -> GLES20.glUniform2f(location, values[0], values[1])
                3 -> GLES20.glUniform3f(location, values[0], values[1], values[2])
                else -> GLES20.glUniform4f(location, values[0], values[1], values[2], values[3])
            }
        }
    }

    private class IntUniform(val value: Int) : Uniform() {
        override fun upload(location: Int) {
            GLES20.glUniform1i(location, value)
        }
    }

    private class MatrixUniform(val values: FloatArray) : Uniform() {
        override fun upload(location: Int) {
            GLES20.glUniformMatrix4fv(location, 1, false, values, 0)
        }
    }

    private class TextureUniform(val unit: Int, val texture: ChunkTexture?, val textureId: Int, val target: Int) : Uniform() {
        override fun upload(location: Int) {
            if (texture != null) {
                texture.bindTexture(unit)
            } else {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
                GLES20.glBindTexture(target, textureId)
            }
            GLES20.glUniform1i(location, unit)
        }
    }

    private var handle = 0
    private val locations = HashMap<String, Int>()
    private val uniforms = LinkedHashMap<String, Uniform>()
    private val textureUnits = HashMap<String, Int>()
    private var fullQuad: GlShape? = null

    /**
     * Makes this program current (linking it first if needed) and uploads all uniform values.
     */
    fun use() {
        if (handle == 0) {
            handle = link()
            locations.clear()
        }
        GLES20.glUseProgram(handle)
        currentProgram.set(this)
        val flip = uniformLocation("u_flipY")
        if (flip >= 0) {
            GLES20.glUniform1f(flip, if (GlRenderTarget.isTexture) -1f else 1f)
        }
        onUse()
        for ((name, uniform) in uniforms) {
            val location = uniformLocation(name)
            if (location >= 0) {
                uniform.upload(location)
            }
        }
    }

    /**
     * Draws this program over the whole viewport: the image fills it upright.
     */
    fun blitToViewPort() {
        val quad = fullQuad ?: GlShape(GlShapeData.FULL_RECT, true).also { fullQuad = it }
        quad.enable(this)
        quad.draw()
        quad.disable()
    }

    /**
     * Called by [use] while the program is current, before the uniforms are uploaded: the place
     * for GL state the program needs, such as blending.
     */
    protected open fun onUse() {
    }

    /**
     * Changes the shader sources; the program is linked again on its next [use].
     */
    protected fun setShaders(vertexShader: String, fragmentShader: String) {
        if (vertexShader == this.vertexShader && fragmentShader == this.fragmentShader) {
            return
        }
        this.vertexShader = vertexShader
        this.fragmentShader = fragmentShader
        val wasInUse = handle != 0 && currentProgram.get() === this
        deleteProgram()
        if (wasInUse) {
            // A shape may be enabled with this program; it goes on with the new one.
            use()
        }
    }

    /**
     * Sets a float, vec2, vec3 or vec4 uniform.
     */
    protected fun setUniform(name: String, vararg values: Float) {
        require(values.size in 1..4) { "A float uniform has one to four values" }
        store(name, FloatUniform(values.copyOf()))
    }

    protected fun setUniformInt(name: String, value: Int) {
        store(name, IntUniform(value))
    }

    /**
     * Sets a mat4 uniform from 16 values in column order.
     */
    protected fun setUniformMatrix(name: String, values: FloatArray) {
        require(values.size == 16) { "A mat4 uniform has 16 values" }
        store(name, MatrixUniform(values.copyOf()))
    }

    /**
     * Lets the sampler [name] read [texture].
     */
    protected fun setUniformTexture(name: String, texture: ChunkTexture) {
        store(name, TextureUniform(textureUnit(name), texture, 0, 0))
    }

    /**
     * Lets the sampler [name] read the GL texture [textureId] of the kind [target].
     */
    protected fun setUniformTextureId(name: String, textureId: Int, target: Int) {
        store(name, TextureUniform(textureUnit(name), null, textureId, target))
    }

    /**
     * Sets `u_colorMatrix` and `u_colorOffset` (see [COLOR_MATRIX_FUNCTION]) from [colorMatrix];
     * null is the identity.
     */
    protected fun setColorMatrixUniforms(colorMatrix: ColorMatrix?) {
        val values = colorMatrix?.array ?: IDENTITY_COLOR_MATRIX
        // ColorMatrix is 4 rows of 5 (four factors, then an offset in 0..255); GL takes columns.
        val matrix = FloatArray(16)
        for (row in 0 until 4) {
            for (column in 0 until 4) {
                matrix[column * 4 + row] = values[row * 5 + column]
            }
        }
        setUniformMatrix("u_colorMatrix", matrix)
        setUniform("u_colorOffset", values[4] / 255f, values[9] / 255f, values[14] / 255f, values[19] / 255f)
    }

    /**
     * Makes this program current and lets its image sampler read the 2D texture [textureId].
     */
    internal fun useWithImage(textureId: Int) {
        setUniformTextureId(IMAGE_SAMPLER, textureId, GLES20.GL_TEXTURE_2D)
        use()
    }

    private fun textureUnit(name: String): Int {
        return textureUnits.getOrPut(name) {
            check(textureUnits.size < SCRATCH_TEXTURE_UNIT) { "Too many samplers in ${javaClass.simpleName}" }
            textureUnits.size
        }
    }

    /**
     * Keeps the value and, if the program is linked, uploads it at once. A different program that
     * is current stays current; a texture is then bound with the next [use] only, so the textures of
     * the current program stay on their units.
     */
    private fun store(name: String, uniform: Uniform) {
        uniforms[name] = uniform
        val previous = currentProgram.get()
        if (handle == 0 || (uniform is TextureUniform && previous !== this)) {
            return
        }
        if (previous !== this) {
            GLES20.glUseProgram(handle)
        }
        val location = uniformLocation(name)
        if (location >= 0) {
            uniform.upload(location)
        }
        if (previous !== this) {
            if (previous != null && previous.handle != 0) {
                GLES20.glUseProgram(previous.handle)
            } else {
                currentProgram.set(this)
            }
        }
    }

    private fun uniformLocation(name: String): Int {
        return locations.getOrPut(name) { GLES20.glGetUniformLocation(handle, name) }
    }

    private fun link(): Int {
        val vertex = compile(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fragment = try {
            compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        } catch (e: RuntimeException) {
            GLES20.glDeleteShader(vertex)
            throw e
        }
        val program = GLES20.glCreateProgram()
        if (program == 0) {
            GLES20.glDeleteShader(vertex)
            GLES20.glDeleteShader(fragment)
            throw IllegalStateException("glCreateProgram failed for ${javaClass.simpleName}, GL error 0x" + Integer.toHexString(GLES20.glGetError()))
        }
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        for (location in ATTRIBUTE_NAMES.indices) {
            GLES20.glBindAttribLocation(program, location, ATTRIBUTE_NAMES[location])
        }
        GLES20.glLinkProgram(program)
        // The shaders are only flagged here; they go with the program.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw IllegalStateException("Linking ${javaClass.simpleName} failed: $log")
        }
        return program
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        if (shader == 0) {
            throw IllegalStateException("glCreateShader failed for ${javaClass.simpleName}, GL error 0x" + Integer.toHexString(GLES20.glGetError()))
        }
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            val kind = if (type == GLES20.GL_VERTEX_SHADER) "vertex" else "fragment"
            throw IllegalStateException("Compiling the $kind shader of ${javaClass.simpleName} failed: $log")
        }
        return shader
    }

    private fun deleteProgram() {
        if (handle != 0) {
            GLES20.glDeleteProgram(handle)
            handle = 0
        }
        locations.clear()
        if (currentProgram.get() === this) {
            currentProgram.remove()
        }
    }

    override fun onRelease() {
        deleteProgram()
    }

    private companion object {
        /**
         * The program last made current on each GL thread.
         */
        val currentProgram = ThreadLocal<GlProgram?>()

        val IDENTITY_COLOR_MATRIX = ColorMatrix().array
    }
}
