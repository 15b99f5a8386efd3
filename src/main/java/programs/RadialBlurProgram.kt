package programs

/**
 * Focus blur around a point: sharp within the inner radius, growing over the falloff to the full
 * radius.
 */
class RadialBlurProgram : FocusBlurProgram(
    """
uniform vec2 u_focus;
uniform float u_innerRadius;
uniform float u_falloff;
float blurWeight(vec2 position) {
    return (distance(position, u_focus) - u_innerRadius) / max(u_falloff, 0.0001);
}
"""
) {
    override fun reset() {
        super.reset()
        setFocus(0f, 0f)
        setInnerRadius(0f)
        setOuterRadius(0f)
    }

    /** The sharp point, in image units. */
    fun setFocus(x: Float, y: Float) {
        setUniform("u_focus", x, y)
    }

    fun setInnerRadius(radius: Float) {
        setUniform("u_innerRadius", radius)
    }

    /** The width of the band from sharp to fully blurred, beyond the inner radius. */
    fun setOuterRadius(falloff: Float) {
        setUniform("u_falloff", falloff)
    }
}
