package app.request

import android.graphics.Bitmap
import model.ObjectPool
import model.Recyclable
import texture.BitmapTexture
import texture.ChunkTexture
import texture.GlTexture

class RequestResult private constructor() : ResultBuilder, Recyclable, ResultInfo {
  override var parent: Recyclable? = null
  override var persistent = true
  private var result: ChunkTexture? = null
  private var bitmap: Bitmap? = null
  override var state = ResultInfo.State.None
    private set

  var cacheable = true

  /**
   * Creates the bitmap once and caches it; a texture that is not already a GlTexture is first
   * loaded into one of the same size.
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
   * Wraps the cached bitmap in a BitmapTexture and keeps it as the result; throws when neither is
   * set.
   */
  override fun getResult() = result ?: BitmapTexture().apply {
    setBitmap(this@RequestResult.bitmap ?: throw RuntimeException("No result available"))
    this@RequestResult.result = this
  }

  /**
   * Shares the texture and bitmap references, so resetting either instance recycles a bitmap the
   * other still holds.
   */
  fun copyFrom(requestResult: RequestResult) {
    persistent = requestResult.persistent
    cacheable = requestResult.cacheable
    state = requestResult.state
    result = requestResult.result
    bitmap = requestResult.bitmap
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
  }

  fun isEmpty() = state == ResultInfo.State.None

  /**
   * On garbage collection the instance goes to ResultPool.discard.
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

  override fun hashCode(): Int {
    // Equal results share a bitmap, so hashing only the bitmap stays consistent with equals.
    return 31 * (bitmap?.hashCode() ?: 0)
  }

  companion object ResultPool : ObjectPool<RequestResult>(30, { RequestResult() })
}
