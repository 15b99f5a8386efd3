package app.request

import geometry.Matrix2
import geometry.MultiRect

/**
 * What an operation is asked to render: the [region] of the image, at [effectiveScale] (source
 * pixels per output pixel), as a preview or as a full-quality export render.
 */
interface OperationRequest {
    val region: MultiRect
    val effectiveScale: Float

    /**
     * Output size in pixels of the requested region.
     */
    val width: Int
    val height: Int

    fun getTransformation(): Matrix2

    fun isPreviewMode(): Boolean
}
