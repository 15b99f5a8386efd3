/*
 * Holds the output of an operation as a texture or a bitmap, converting one into the other on
 * demand and caching the converted form. Instances are pooled in ResultPool. setResult stores a
 * texture and sets the state to GlTexture. reset recycles the cached bitmap and returns the
 * instance to the empty None state. copyFrom lets two results share one texture.
 */
package app.request

import android.graphics.Bitmap
import model.ObjectPool
import model.Recyclable
import request.OperationResult
import request.SourceAnswer
import textures.GlImageTexture
import textures.ChunkTexture
import textures.GlTexture

class RequestResult private constructor() : ResultBuilder, Recyclable, ResultInfo, OperationResult, SourceAnswer {
  private var parent: Recyclable? = null
  override fun getParent() = parent
  override fun setParent(parent: Recyclable?) {
    this.parent = parent
  }
  override var persistent = true
  private var result: ChunkTexture? = null
  private var bitmap: Bitmap? = null
  override var state = ResultInfo.State.None
    private set

  var cacheable = true

  /**
   * Cleared by an operation whose result is not final yet, see RoxGlOperation.flagAsIncomplete.
   */
  private var done = true

  override fun isDone() = done

  override fun setDone(done: Boolean) {
    this.done = done
  }

  override fun getSourceAnswer(): SourceAnswer = this

  override fun getTexture() = getResult()

  override fun getSourceType() = if (state == ResultInfo.State.None) SourceAnswer.SourceType.None else SourceAnswer.SourceType.Texture

  /**
   * Builds the bitmap once from the texture. A texture that is not a GlTexture is first loaded
   * into a new GlTexture of the same size, and with neither form present this throws.
   */
  override fun getBitmap(): Bitmap {
    var b = bitmap
    if (b == null) {
      val res = result ?: throw RuntimeException("No result available")
      val tex = if (res is GlTexture) {
        res
      } else {
        val wrapperTex = GlTexture(res.width, res.height)
        wrapperTex.load(res)
        wrapperTex
      }
      b = tex.toBitmap()
      bitmap = b
    }
    return b
  }

  /**
   * When only a bitmap is present, wraps it in a GlImageTexture and caches that texture for later
   * calls; with no bitmap either, this throws.
   */
  override fun getResult() = result ?: GlImageTexture().apply {
    setBitmap(this@RequestResult.bitmap ?: throw RuntimeException("No result available"))
    this@RequestResult.result = this
  }

  /**
   * Shares the texture reference; the bitmap is not shared and is recreated from the texture when
   * requested, so resetting either instance leaves the other's bitmap intact.
   */
  fun copyFrom(requestResult: RequestResult) {
    persistent = requestResult.persistent
    cacheable = requestResult.cacheable
    state = requestResult.state
    done = requestResult.done
    result = requestResult.result
    bitmap = null
  }

  override fun asResult(): ResultInfo = this

  override fun setResult(result: ChunkTexture): ResultBuilder {
    this.result = result
    state = ResultInfo.State.GlTexture
    return this
  }

  override fun reset() {
    state = ResultInfo.State.None
    bitmap?.recycle()
    bitmap = null
    result = null
    persistent = true
    done = true
  }

  fun isEmpty() = state == ResultInfo.State.None

  /**
   * When the instance is garbage collected, the pool's discard is called on it instead of release.
   */
  protected fun finalize() = ResultPool.discard(this)

  override fun recycle() = ResultPool.release(this)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RequestResult) return false

    if (result != other.result) return false
    if (bitmap != other.bitmap) return false
    if (state != other.state) return false

    return true
  }

  /**
   * Uses only the bitmap, which equals also compares, so equal results still hash alike.
   */
  override fun hashCode(): Int {
    return 31 * (bitmap?.hashCode() ?: 0)
  }

  companion object ResultPool : ObjectPool<RequestResult>(30, { RequestResult() })
}
