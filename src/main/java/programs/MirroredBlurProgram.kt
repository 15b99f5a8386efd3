package programs

/**
 * Focus blur on both sides of a line through the start and end points: sharp within the inner
 * radius of the line, growing over the falloff to the full radius.
 */
class MirroredBlurProgram : FocusBlurProgram(
    """
uniform vec2 u_start;
uniform vec2 u_end;
uniform float u_innerRadius;
uniform float u_falloff;
float blurWeight(vec2 position) {
    vec2 direction = u_end - u_start;
    direction = length(direction) > 0.0 ? normalize(direction) : vec2(1.0, 0.0);
    vec2 relative = position - u_start;
    float distanceToLine = abs(relative.x * direction.y - relative.y * direction.x);
    return (distanceToLine - u_innerRadius) / max(u_falloff, 0.0001);
}
"""
) {
    override fun reset() {
        super.reset()
        setStart(0f, 0f)
        setEnd(0f, 0f)
        setInnerRadius(0f)
        setOuterRadius(0f)
    }

    fun setStart(x: Float, y: Float) {
        setUniform("u_start", x, y)
    }

    fun setEnd(x: Float, y: Float) {
        setUniform("u_end", x, y)
    }

    fun setInnerRadius(radius: Float) {
        setUniform("u_innerRadius", radius)
    }

    /** The width of the band from sharp to fully blurred, beyond the inner radius. */
    fun setOuterRadius(falloff: Float) {
        setUniform("u_falloff", falloff)
    }
}
