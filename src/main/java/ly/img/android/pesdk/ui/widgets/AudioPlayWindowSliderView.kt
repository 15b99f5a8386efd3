package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.views.abstracts.StateView

/**
 * Shows which part of the audio overlay plays with the video: the bar is the whole track, the
 * window the part heard during the video, the line the current position. Dragging moves the
 * window, which sets the start time of the audio overlay.
 */
class AudioPlayWindowSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateView(context, attrs, defStyleAttr) {

  private val audioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }
  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

  @Volatile private var audioDuration = 0L
  private var dragStartX = 0f
  private var dragStartTime = 0L

  private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x66, 0xff, 0xff, 0xff) }
  private val windowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
  private val positionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.RED
    strokeWidth = 2 * density
  }

  /** A new audio overlay was chosen: its length is read again. */
  fun onOverlaySelected() {
    audioDuration = audioOverlaySettings.getAudioDurationInNanoseconds()
    postInvalidate()
  }

  /** The start of the overlay or the playback position changed. */
  fun onTimeChanged() {
    postInvalidate()
  }

  private fun windowDuration(): Long = videoState.duration.coerceIn(0L, audioDuration)

  private fun timeToX(time: Long): Float =
      if (audioDuration <= 0L) 0f else width * (time.toDouble() / audioDuration).toFloat()

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (audioDuration <= 0L) return
    val start = audioOverlaySettings.startInNanoseconds
    val top = height * 0.25f
    val bottom = height * 0.75f
    canvas.drawRect(0f, top, width.toFloat(), bottom, trackPaint)
    canvas.drawRect(timeToX(start), top, timeToX(start + windowDuration()), bottom, windowPaint)
    val positionX = timeToX(start + videoState.getPresentationTime().coerceAtLeast(0L))
    canvas.drawLine(positionX, 0f, positionX, height.toFloat(), positionPaint)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (audioDuration <= 0L || width <= 0) return super.onTouchEvent(event)
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        dragStartX = event.x
        dragStartTime = audioOverlaySettings.startInNanoseconds
      }
      MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
        val delta = ((event.x - dragStartX) / width * audioDuration).toLong()
        val latestStart = (audioDuration - windowDuration()).coerceAtLeast(0L)
        audioOverlaySettings.startInNanoseconds = (dragStartTime + delta).coerceIn(0L, latestStart)
        invalidate()
      }
    }
    return true
  }
}
