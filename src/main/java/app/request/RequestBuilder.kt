/*
 * Each setter returns a RequestBuilder, so calls can be chained. asRequest then yields the
 * OperationRequest.
 */
package app.request

import geometry.MultiRect

/**
 * A request under construction, see [OperationRequest].
 */
interface RequestBuilder {
    fun applyRegion(rect: MultiRect): RequestBuilder

    fun applyScale(scale: Float): RequestBuilder

    fun setPreviewMode(preview: Boolean): RequestBuilder

    fun asRequest(): OperationRequest
}
