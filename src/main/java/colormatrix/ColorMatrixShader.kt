package colormatrix

import android.graphics.ColorMatrix

/**
 * A specific [ColorShaderBase] for [ColorMatrix]
 */
class ColorMatrixShader : ColorShaderBase() {
  private val matrix = FloatArray(16)

  /**
   * Sets the [ColorMatrix]
   *
   * @param matrix The [ColorMatrix] to set
   */
  fun setColorMatrix(matrix: ColorMatrix) {
    val src = matrix.array
    // ColorMatrix is a 4x5 row-major array, so each row's first four entries fill the 4x4 matrix
    // and the offset column (4, 9, 14, 19) is skipped.
    System.arraycopy(src, 0, this.matrix, 0, 4)
    System.arraycopy(src, 5, this.matrix, 4, 4)
    System.arraycopy(src, 10, this.matrix, 8, 4)
    System.arraycopy(src, 15, this.matrix, 12, 4)
    setMatrix(this.matrix)
    // Offsets are in 0..255 color units and are scaled to 0..1; for example, 255 becomes 1.0.
    setOffsets(src[4] / 255f, src[9] / 255f, src[14] / 255f, src[19] / 255f)
  }
}
