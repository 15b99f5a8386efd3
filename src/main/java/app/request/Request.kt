/*
 * Describes one rendering request: a source region, a scale, a transformation matrix and a preview
 * flag, from which the output width and height and the region in output pixels are derived.
 * Instances come from RequestPool. obtain copies an earlier request and takes its effective scale
 * as preStepSourceSample, so the scales of successive steps multiply. Builder methods change the
 * object in place and return it for chaining, and reset restores the defaults when an instance is
 * reused.
 */
package app.request

import kotlin.math.abs
import kotlin.math.roundToInt
import geometry.Matrix2
import geometry.MultiRect
import model.ObjectPool
import model.Recyclable

/**
 * Default implementation of [OperationRequest] and [RequestBuilder]
 *
 * Thread safety NOT ensured!
 *
 * A [Request] is hashable.
 * Hashing is done by content!
 * This means the [Request] is mutable but not while the hash is needed!
 */
class Request private constructor() : OperationRequest, RequestBuilder, Recyclable {
  override var region = MultiRect.permanent()!!
  private var preStepSourceSample = 1f
  private val inTextureRegion = MultiRect.permanent()!!
  private val transformation = Matrix2.permanent()!!
  private var isPreviewMode: Boolean = true
  var scale = 1f
  private var parent: Recyclable? = null
  override fun getParent() = parent
  override fun setParent(parent: Recyclable?) {
    this.parent = parent
  }
  /**
   * For example, preStepSourceSample 2 and scale 0.5 give 1, so a region 1000 wide yields width
   * 1000; with scale 1 it yields 500.
   */
  override val effectiveScale get() = preStepSourceSample * scale
  override fun getTransformation() = transformation

  override val width get() = (region.width / effectiveScale).roundToInt()
  override val height get() = (region.height / effectiveScale).roundToInt()

  /**
   * Divides the region by the ratio between region size and rounded output size: a region from
   * left 100 to right 1100 with effective scale 2 has width 500, so sx is 2 and the in-texture
   * edges become 50 and 550.
   */
  private fun updateMatrix() {
    val sx = region.width / width
    val sy = region.height / height
    inTextureRegion.apply {
      top = region.top / sy
      left = region.left / sx
      right = region.right / sx
      bottom = region.bottom / sy
    }
  }

  fun withTransformation(matrix: Matrix2): RequestBuilder {
    transformation.set(matrix)
    return this
  }

  override fun applyRegion(rect: MultiRect): RequestBuilder {
    region.set(rect)
    updateMatrix()
    return this
  }

  override fun applyScale(scale: Float): RequestBuilder {
    this.scale = scale
    return this
  }

  override fun setPreviewMode(preview: Boolean): RequestBuilder {
    isPreviewMode = preview
    return this
  }

  fun getInTextureRegion() = inTextureRegion

  fun copyFrom(request: OperationRequest) {
    region.set(request.region)
    isPreviewMode = request.isPreviewMode()
    transformation.set(request.getTransformation())
    preStepSourceSample = request.effectiveScale
    updateMatrix()
  }

  override fun isPreviewMode() = isPreviewMode

  override fun recycle() = RequestPool.release(this)


  override fun toString() =
    "Request(" +
      "preStepSourceSample=$preStepSourceSample, " +
      "region=$region, " +
      "isPreviewMode=${isPreviewMode()}, " +
      "inTextureRegion=$inTextureRegion, " +
      "transformation=${getTransformation()}, " +
      ")"

  /**
   * A fresh instance therefore starts with preview off, scale 1 and preStepSourceSample 1.
   */
  init {
    reset()
  }

  override fun reset() {
    isPreviewMode = false
    scale = 1f
    preStepSourceSample = 1f
    transformation.reset()
    region.reset()
    updateMatrix()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Request) return false

    if (region != other.region) return false
    if (isPreviewMode() != other.isPreviewMode()) return false
    if (transformation != other.transformation) return false
    // Sample values within 0.0001 of each other count as equal, so 1.00005 and 1.0 match.
    return !(abs(preStepSourceSample - other.preStepSourceSample) > 0.0001f)
  }

  override fun hashCode(): Int {
    // preStepSourceSample is compared with a tolerance in equals, so it is not part of the hash.
    var result = 31
    result = 31 * result + region.hashCode()
    result = 31 * result + transformation.hashCode()
    result = 31 * result + isPreviewMode().hashCode()
    return result
  }

  override fun asRequest(): OperationRequest = this

  /**
   * obtain takes a pooled instance and copies the given request into it; recycle hands the
   * instance back to this pool.
   */
  companion object RequestPool : ObjectPool<Request>(1000, { Request() }) {
    fun obtain(dependOn: OperationRequest) = acquire().also { res ->
      res.copyFrom(dependOn)
    }
  }
}
