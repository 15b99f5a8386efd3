package programs

/**
 * Blurs the whole image with the full radius.
 */
class GaussianBlurProgram : FocusBlurProgram(
    """
float blurWeight(vec2 position) {
    return 1.0;
}
"""
)
