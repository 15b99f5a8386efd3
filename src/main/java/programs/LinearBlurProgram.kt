package programs

/**
 * Focus blur along a line: sharp up to the start point, growing to the full radius at the end
 * point, and sharp behind the start.
 */
class LinearBlurProgram : FocusBlurProgram(
    """
uniform vec2 u_start;
uniform vec2 u_end;
float blurWeight(vec2 position) {
    vec2 direction = u_end - u_start;
    return dot(position - u_start, direction) / max(dot(direction, direction), 0.0001);
}
"""
) {
    override fun reset() {
        super.reset()
        setStart(0f, 0f)
        setEnd(0f, 0f)
    }

    /** Where the blur starts, in image units. */
    fun setStart(x: Float, y: Float) {
        setUniform("u_start", x, y)
    }

    /** Where the blur is full, in image units. */
    fun setEnd(x: Float, y: Float) {
        setUniform("u_end", x, y)
    }
}
