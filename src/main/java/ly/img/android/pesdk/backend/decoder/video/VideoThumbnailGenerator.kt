package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import app.AppContext
import java.io.Closeable
import java.util.concurrent.LinkedBlockingDeque
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Decodes video frames into thumbnails on its own worker thread. One shared generator is handed
 * out by [acquire] and stops its thread when every holder called [release].
 */
class VideoThumbnailGenerator private constructor() {

  /**
   * One thumbnail request; [result] is set before the callback runs.
   */
  class FrameRequest internal constructor(
      val videoSource: VideoSource,
      val timeInNanoseconds: Long,
      internal val width: Int,
      internal val height: Int,
      val payload: Any,
      internal val callback: (FrameRequest) -> Unit
  ) : Closeable {
    @Volatile internal var cancelled = false
    lateinit var result: Bitmap
      internal set

    /** Cancels the request if it has not been decoded yet. */
    override fun close() {
      cancelled = true
    }
  }

  private val queue = LinkedBlockingDeque<FrameRequest>()
  private var worker: Thread? = null
  private var holders = 0

  private fun start() {
    worker = Thread({ decodeLoop() }, "VideoThumbnailGenerator").apply {
      isDaemon = true
      start()
    }
  }

  private fun decodeLoop() {
    val retrievers = HashMap<VideoSource, MediaMetadataRetriever>()
    try {
      while (!Thread.currentThread().isInterrupted) {
        // The newest request first: it belongs to what the user looks at now.
        val request = queue.takeLast()
        if (request.cancelled) continue
        val frame: Bitmap? = try {
          val retriever = retrievers.getOrPut(request.videoSource) {
            MediaMetadataRetriever().apply {
              try {
                setDataSource(AppContext.getContext(), request.videoSource.uri)
              } catch (e: RuntimeException) {
                this.release()
                throw e
              }
            }
          }
          val timeUs = request.timeInNanoseconds / 1000
          if (Build.VERSION.SDK_INT >= 27) {
            retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, request.width, request.height)
          } else {
            retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.let {
              Bitmap.createScaledBitmap(it, request.width, request.height, true)
            }
          }
        } catch (e: RuntimeException) {
          // An unreadable video gives no thumbnail.
          null
        }
        if (frame != null && !request.cancelled) {
          request.result = frame
          request.callback(request)
        }
      }
    } catch (e: InterruptedException) {
      // released
    } finally {
      retrievers.values.forEach { it.release() }
    }
  }

  /**
   * Queues a thumbnail of [videoSource] at [timeInNanoseconds], scaled to [width]×[height].
   *
   * @return the request, closing it cancels it
   */
  fun requestThumbnail(
      videoSource: VideoSource,
      timeInNanoseconds: Long,
      width: Int,
      height: Int,
      payload: Any,
      callback: (FrameRequest) -> Unit
  ): Closeable? {
    if (width <= 0 || height <= 0) return null
    val request = FrameRequest(videoSource, timeInNanoseconds, width, height, payload, callback)
    queue.addLast(request)
    return request
  }

  /** Gives the generator back; the last holder stops the worker thread. */
  fun release() {
    synchronized(Companion) {
      holders--
      if (holders <= 0) {
        holders = 0
        worker?.interrupt()
        worker = null
        queue.clear()
      }
    }
  }

  companion object {
    private val shared = VideoThumbnailGenerator()

    /** @return the shared generator, started if needed */
    @JvmStatic
    fun acquire(): VideoThumbnailGenerator {
      synchronized(Companion) {
        if (shared.holders++ == 0) {
          shared.start()
        }
      }
      return shared
    }
  }
}
