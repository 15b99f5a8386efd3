package mk

/**
 * How the letters of a block are set along its line: the horizontal scale of the glyphs and the
 * extra space between letters (in em).
 */
class TextPathStyle(val textScaleX: Float, val letterSpacing: Float)
