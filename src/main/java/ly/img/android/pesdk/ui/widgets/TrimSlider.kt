/*
 * Draws a video timeline strip with thumbnails, a trim range with draggable start and end handles,
 * and a playhead, and turns touch drags into trim and seek changes. Trim times go through
 * replaceable getter and setter lambdas, which are backed either by the selected CompositionPart
 * or by TrimSettings. Time and x position are converted both ways through the zoom and offset
 * fields, and updateFocus zooms so that the selected range fills the span. Thumbnails are
 * requested from a VideoThumbnailGenerator; each result is stored in a per-source TimeCache under
 * cacheLock, and its pending request is dropped under frameLock before the view redraws. Pointer
 * down picks a DraggingThump and starts a self-reposting update loop, moves change times, and
 * pointer up stops seeking and refocuses.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import fm.R
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.StateView
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.DoubleEvaluator
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.ColorHelper
import ly.img.android.pesdk.utils.TimeCache
import ly.img.android.pesdk.utils.TimeFormatter
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import composition.CompositionPart
import geometry.GlContextHolder
import geometry.MultiRect
import geometry.Rects
import uk.TrimSliderDrawableFont
import math.MathUtils
import zk.ThemeReader
import java.io.Closeable
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * View that owns the trim timeline state: zoom, view offset, drag state and thumbnail caches. It
 * is drawn entirely in draw() from rects that are recomputed on every pass from the current times
 * and size.
 */
open class TrimSlider(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : StateView(context, attrs, defStyleAttr, defStyleRes) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Which part of the slider the current gesture drives. SCROLL shifts the whole range and keeps
     * its length, START and END move one edge, and TIME moves the playhead.
     */
    enum class DraggingThump {
        SCROLL,
        START,
        TIME,
        END,
    }

    // Parameters
    val themeReader: ThemeReader = ThemeReader(R.styleable.TrimSlider)

    /**
     * When true, and controls are enabled, draw() shows the current trim duration in a label at
     * the top right of the range.
     */
    var advancedInformationMode by themeReader.booleanAttr(false, R.styleable.TrimSlider_advancedInformationMode)
    var showTimeInMinLabel by themeReader.booleanAttr(defaultShowTimeInMinLabel, R.styleable.TrimSlider_showTimeInMinLabel)
    var showTimeInMaxLabel by themeReader.booleanAttr(defaultShowTimeInMaxLabel, R.styleable.TrimSlider_showTimeInMaxLabel)
    var targetFrameImageAspect by themeReader.floatAttr(defaultTargetFrameImageAspect, R.styleable.TrimSlider_targetFrameImageAspect)
    var timeLineOutsideAlpha by themeReader.floatAttr(defaultTimeLineOutsideAlpha, R.styleable.TrimSlider_timeLineOutsideAlpha)
    /**
     * Dimension defaults are given in dp and multiplied by the view's density, so a default of 4
     * becomes 8 px at density 2.
     */
    var timeLineThumpPadding by themeReader.dimensionAttr(
        defaultTimeLineThumpPadding * density, R.styleable.TrimSlider_timeLineThumpPadding
    )
    var timeLineThumbWidth by themeReader.dimensionAttr(
        defaultTimeLineThumbWidth * density, R.styleable.TrimSlider_timeLineThumbWidth
    )
    var timeLineRangeCornerRadius by themeReader.dimensionAttr(
        defaultTimeLineRangeCornerRadius * density, R.styleable.TrimSlider_timeLineRangeCornerRadius
    )
    var timeLineRangeThumbWidth by themeReader.dimensionAttr(
        defaultTimeLineRangeThumbWidth * density, R.styleable.TrimSlider_timeLineRangeThumbWidth
    )
    var timeLineRangeBorderThickness by themeReader.dimensionAttr(
        defaultTimeLineRangeBorderThickness * density, R.styleable.TrimSlider_timeLineRangeBorderThickness
    )
    var timeLineRangeThumbMarkWidth by themeReader.dimensionAttr(
        defaultTimeLineRangeThumbMarkWidth * density, R.styleable.TrimSlider_timeLineRangeThumbMarkWidth
    )
    var timeLineRangeThumbMarkHeight by themeReader.dimensionAttr(
        defaultTimeLineRangeThumbMarkHeight * density, R.styleable.TrimSlider_timeLineRangeThumbMarkHeight
    )
    var timeLineRangeThumbMarkThickness by themeReader.dimensionAttr(
        defaultTimeLineRangeThumbMarkThickness * density, R.styleable.TrimSlider_timeLineRangeThumbMarkThickness
    )
    /**
     * Extra margin added around the start, end and playhead hit rects in onTouchEvent, so a touch
     * can grab a handle without landing on it exactly.
     */
    var timeLineRangeThumbTouchOffset by themeReader.dimensionAttr(
        defaultTimeLineRangeThumbTouchOffset * density, R.styleable.TrimSlider_timeLineRangeThumbTouchOffset
    )
    /**
     * Distance in pixels beyond either edge of the span where dragging a handle starts
     * auto-scrolling the range in onTouchEvent.
     */
    var accelerationOffset by themeReader.dimensionAttr(
        defaultAccelerationOffset * density, R.styleable.TrimSlider_accelerationOffset
    )
    /**
     * Pixel margin that startHandleUpdateLoop keeps between the moving range edges and the view
     * edges while it auto-scrolls the view offset.
     */
    var rubberBandOffset by themeReader.dimensionAttr(density * 10.0f, R.styleable.TrimSlider_rubberBandOffset)

    /**
     * Chooses whether formatTimeLabel prints the frame number within the second or tenths of a
     * second.
     */
    var displayFrameInsteadOfFractionOfSecond by themeReader.booleanAttr(
        defaultDisplayFrameInsteadOfFractionOfSecond, R.styleable.TrimSlider_displayFrameInsteadOfFractionOfSecond
    )

    /**
     * Length in milliseconds of the fade from the limit-reached color back to the normal thumb
     * color, read by getLimitProgress.
     */
    var limitReachedColorAnimationTime by themeReader.intAttr(
        defaultLimitReachedColorAnimationTime.toInt(), R.styleable.TrimSlider_limitReachedColorAnimationTime
    )
    /**
     * Color attributes default to resource colors from the companion object, resolved through
     * ColorHelper when the view is constructed.
     */
    var timeLineThumbColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultTimeLineThumbColor, null), R.styleable.TrimSlider_timeLineThumbColor
    )
    var timeLineRangeThumbHasDefaultColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultTimeLineRangeThumbHasDefaultColor, null),
        R.styleable.TrimSlider_timeLineRangeThumbHasDefaultColor
    )
    var timeLineRangeThumbLimitReachedColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultTimeLineRangeThumbLimitReachedColor, null),
        R.styleable.TrimSlider_timeLineRangeThumbLimitReachedColor
    )
    var timeLineRangeThumbMarkLimitColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultTimeLineRangeThumbMarkLimitColor, null),
        R.styleable.TrimSlider_timeLineRangeThumbMarkLimitColor
    )
    var timeLineRangeThumbColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultTimeLineRangeThumbColor, null),
        R.styleable.TrimSlider_timeLineRangeThumbColor
    )
    var timeLineRangeThumbMarkColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultTimeLineRangeThumbMarkColor, null),
        R.styleable.TrimSlider_timeLineRangeThumbMarkColor
    )
    var durationTimeBackgroundColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultDurationTimeBackgroundColor, null),
        R.styleable.TrimSlider_durationTimeBackgroundColor
    )
    var durationTimeTextColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultDurationTimeTextColor, null),
        R.styleable.TrimSlider_durationTimeTextColor
    )
    var timeLineSelectedAreaColor by themeReader.intAttr(
        ColorHelper.getColor(context, defaultTimeLineSelectedAreaColor, null),
        R.styleable.TrimSlider_timeLineSelectedAreaColor
    )

    /**
     * When true, the visible window is zoomed to the selected range, a touch outside the playhead
     * scrolls the range, and edge acceleration is applied. When false, any touch that misses the
     * start and end handles moves the playhead.
     */
    var autoZoomEnabled by themeReader.booleanAttr(true, R.styleable.TrimSlider_autoZoomEnabled)
    /**
     * Passed to videoState.startSeek when a drag begins, so that playback pauses during the drag.
     */
    var pauseWhenSeeking by themeReader.booleanAttr(true, R.styleable.TrimSlider_pauseWhenSeeking)
    /**
     * Fills the selected area behind its thumbnails with timeLineSelectedAreaColor, but only when
     * the range differs from the default full range.
     */
    var drawInsideSelectedArea by themeReader.booleanAttr(false, R.styleable.TrimSlider_drawInsideSelectedArea)
    /**
     * Dims the thumbnails left and right of the selected range with outsidePaint.
     */
    var drawOutsideSelectedArea by themeReader.booleanAttr(true, R.styleable.TrimSlider_drawOutsideSelectedArea)
    /**
     * When true, range and mark colors blend continuously toward the limit colors. When false,
     * they switch once progress passes a threshold.
     */
    var interpolateIndicatorColor by themeReader.booleanAttr(true, R.styleable.TrimSlider_interpolateIndicatorColor)

    init {
        // Must run before the Paint initializers further down, because those copy the attribute
        // values into their colors and stroke widths once, at construction.
        themeReader.readAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Visible time window. Long.MAX_VALUE means no upper limit. The minimum shifts the start of
     * the timeline, and the maximum caps how much of the video maps onto the span at zoom 1.
     */
    private var maxVisibleTimeInNano: Long = Long.MAX_VALUE
    private var minVisibleTimeInNano: Long = 0

    /**
     * State models are looked up lazily through stateHandler on first use, not during
     * construction.
     */
    private val videoComposition by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

    /**
     * Fair read-write lock around frameCache. The thumbnail callback writes under it and uses
     * postInvalidate, so it can run on a thread other than the UI thread.
     */
    private val cacheLock = ReentrantReadWriteLock(true)
    /**
     * One TimeCache per video source, keyed by time inside that source in nanoseconds.
     * refreshFrames drops the entries for sources that have left the composition.
     */
    private val frameCache = HashMap<VideoSource, TimeCache<Bitmap>>()
    /**
     * Two reused rects for the left and right system gesture strips, which are handed to the
     * framework in onLayout.
     */
    private val systemGestureRects = listOf(Rect(), Rect())

    private var controlsEnabled = true

    /**
     * Duration of one frame in nanoseconds at the source frame rate, or at 60 fps when no rate is
     * known, for example about 33,333,333 ns at 30 fps. It is computed once on first use.
     */
    protected val singleFrameDuration by lazy {
        val frameRate = loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
        VideoSource.framesDurationInNano(1, frameRate)
    }

    // Thumbnail requests that are still pending, keyed by frame position
    private val cachedFrames = mutableMapOf<Int, Closeable>()
    /**
     * Guards cachedFrames, which is touched by draw, getFrameBitmap, eviction, detach and the
     * thumbnail callback.
     */
    private val frameLock = ReentrantLock()
    /**
     * Runs when a thumbnail is ready. The payload is the frame position given to requestThumbnail.
     * The bitmap is stored under its part-local time, and the position is removed from the pending
     * map so that a later miss can request it again. Both steps happen inside the cache write
     * lock, which nests frameLock, and then the view redraws. The request may deliver
     * synchronously from inside requestThumbnail, which is why getFrameBitmap reads the cache
     * again afterwards.
     */
    private val frameReadyCallback: (VideoThumbnailGenerator.FrameRequest) -> Unit = { request ->
        cacheLock.write {
            val position = request.payload as Int
            frameCache
                .getOrPut(request.videoSource) { TimeCache(1000) }
                .put(request.timeInNanoseconds, request.result)
            frameLock.withLock {
                cachedFrames.remove(position)
            }
        }
        postInvalidate()
    }

    /**
     * Acquired in onAttachedToWindow and released in onDetachStateHandler. While it is null,
     * getFrameBitmap makes no requests.
     */
    private var thumbnailGenerator: VideoThumbnailGenerator? = null
    /**
     * View offset in nanoseconds and zoom factor used by timeToX and durationAtWidth. At zoom 1
     * the whole maximum visible duration fits the span, and at zoom 2 half of it does.
     */
    private var timeViewOffset: Long = 0L
    private var timeViewZoom = 1.0f

    /**
     * When false, the minimum and maximum trim lengths from TrimSettings are not checked during
     * drags.
     */
    var checkLimits: Boolean = true

    init {
        // Forces left-to-right layout, because every position calculation puts later times further
        // to the right.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
    }

    // True as long as the default start and end setters are in use
    private var hasDefaultSetters = true

    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * DST_IN with a white color whose alpha is timeLineOutsideAlpha scales the alpha of the
     * thumbnail layer under it. At 0.3 the alpha is round(76.5) = 77 (0x4D), so the pixels outside
     * the range keep about 30% opacity.
     */
    private val outsidePaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        color = (timeLineOutsideAlpha * 255).roundToInt() shl 24 or 0xffffff
    }

    /**
     * DST_OVER paints only where the layer is still transparent, so it fills the hole cut by
     * markCutPaint behind the range without covering anything drawn there.
     */
    private val selectedAreaPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        color = timeLineSelectedAreaColor
        style = Paint.Style.FILL
    }

    /**
     * The color set here is replaced on every draw according to the default and limit state.
     */
    private val rangeThumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineRangeThumbColor
        style = Paint.Style.FILL
    }

    /**
     * Stroke thickness of the two grip lines on each range handle. Its color is replaced on every
     * call to drawThumbMarks.
     */
    private val thumbMarkPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = timeLineRangeThumbMarkColor
    }

    private val durationBackgroundPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeBackgroundColor
        style = Paint.Style.FILL
    }

    private val durationTextPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeTextColor
    }

    /**
     * DST_OUT clears the range rect out of the rounded thumb rect, leaving a frame whose left and
     * right bars form the handles.
     */
    private val markCutPaint = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    private val thumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineThumbColor
    }

    /**
     * Replaceable source of the start time. The default reads the selected part's startOffset, or
     * the clamped start from TrimSettings when no part is selected.
     */
    var getStartTimeInNanoseconds: () -> Long = {
        selectedVideo?.startOffset ?: trimSettings.clampedStartTime
    }

    /**
     * The default setter clamps the start into [0, end − 0.5 s]. With the end at 2 s, a request
     * for 1.8 s becomes 1.5 s. With the end below 0.5 s, the upper bound falls back to 0.
     */
    var setStartTimeInNanoseconds: (Long) -> Unit = { value ->
        val video = selectedVideo
        if (video != null) {
            // Keeps at least half a second between start and end
            video.startOffset = NumberUtils.clamp(value, 0L, MathUtils.atLeast(video.endOffset - 500000000L, 0L))
        } else {
            trimSettings.setStartTime(NumberUtils.clamp(
                value, 0L, MathUtils.atLeast(endTimeInNanoseconds - 500000000L, 0L)
            ))
        }
    }
        set(value) {
            // Replacing the default start setter switches setStartAndDuration to the separate
            // setters.
            hasDefaultSetters = false
            field = value
        }

    /**
     * Playhead time. The composition presentation time is first mapped into part-local time when a
     * part is selected, and the result is kept at or above the start time.
     */
    var getCurrentTimeInNanoseconds: () -> Long = {
        val video = selectedVideo
        val state = videoState
        MathUtils.atLeast(
            if (video != null) video.getTimeInPart(state.getPresentationTime()) else state.getPresentationTime(),
            startTimeInNanoseconds
        )
    }

    /**
     * Clamps the request into [start, end] and converts it to composition time when a part is
     * selected. It then seeks to the last nanosecond of the frame beginning there, for example 1 s
     * at 30 fps seeks to 1,033,333,332 ns. It returns the clamped value for currentTimeNanos.
     */
    var setCurrentTimeInNanoseconds: (Long) -> Long = { value ->
        val clamped = NumberUtils.clamp(value, startTimeInNanoseconds, endTimeInNanoseconds)
        videoState.requestSeek(
            (selectedVideo?.positionToCompositionTime(clamped) ?: clamped) + singleFrameDuration - 1L
        )
        clamped
    }

    /**
     * A negative stored end means no end is set, so the full video duration is used instead.
     */
    var getEndTimeInNanoseconds: () -> Long = {
        val end = selectedVideo?.endOffset ?: trimSettings.clampedEndTime
        if (end < 0L) getVideoDurationInNanoseconds() else end
    }

    /**
     * The default end setter clamps the end into [min(start + 0.5 s, duration), duration]. With
     * the start at 9.8 s in a 10 s video, the lower bound is 10 s, so any request ends at 10 s.
     */
    var setEndTimeInNanoseconds: (Long) -> Unit = { value ->
        val video = selectedVideo
        if (video != null) {
            video.endOffset = NumberUtils.clamp(
                value,
                MathUtils.atMost(video.startOffset + 500000000L, getVideoDurationInNanoseconds()),
                video.fullDuration
            )
        } else {
            trimSettings.setEndTime(NumberUtils.clamp(
                value,
                MathUtils.atMost(startTimeInNanoseconds + 500000000L, getVideoDurationInNanoseconds()),
                getVideoDurationInNanoseconds()
            ))
        }
    }
        set(value) {
            // Replacing the default end setter switches setStartAndDuration to the separate
            // setters.
            hasDefaultSetters = false
            field = value
        }

    init {
        // Makes the framework call draw() for this view even when its base class would otherwise
        // skip drawing.
        setWillNotDraw(false)
    }

    /**
     * Text renderer for the duration label, created on first use with the settings of
     * durationTextPaint.
     */
    protected val drawableFont by lazy {
        TrimSliderDrawableFont(Typeface.DEFAULT).apply { textPaint.set(durationTextPaint) }
    }

    /**
     * Called on pointer up with the thump that was being dragged, after the seek has been stopped.
     */
    var onSeekDone: (DraggingThump) -> Unit = { }

    /**
     * With no selected part and the default setters, the range is written in one TrimSettings
     * call. Otherwise the start is capped so that start plus duration fits the video, then the
     * start is set, then the end. For example, in a 10 s video a request for 8 s with a length of
     * 3 s becomes 7 s to 10 s.
     */
    var setStartAndDuration: (Long, Long) -> Unit = { start, duration ->
        if (selectedVideo == null && hasDefaultSetters) {
            trimSettings.setTrimRange(start, duration, TimeUnit.NANOSECONDS)
        } else {
            val startTime = MathUtils.atMost(start, getVideoDurationInNanoseconds() - duration)
            startTimeInNanoseconds = startTime
            endTimeInNanoseconds = startTime + duration
        }
    }

    // Positions of frames that were not drawn in the last pass
    private val frameIndexList = ArrayList<Int>(10000)

    /**
     * Selected video used to calculate the trim times.
     * If null, the range set inside trim settings will be used.
     */
    private var selectedVideo: CompositionPart? = null
    /**
     * Clamped playhead value returned by setCurrentTimeInNanoseconds. It is shown instead of the
     * player's presentation time while the TIME thump is dragged.
     */
    private var currentTimeNanos: Long = 0

    private var draggingThump: DraggingThump? = null

    private var timeDisplay: BubbleTextView? = null
    /**
     * Time of the most recent setLimitReached(true). getLimitProgress fades the limit color out
     * from this moment.
     */
    private var limitReachedTimeMillis: Long = 0

    private var limitReached: Boolean = false
    private var dragStartX: Float = 0f
    /**
     * Start time and range length captured on pointer down. SCROLL moves apply their delta to
     * these values, not to the latest values.
     */
    private var dragStartTime: Long = 0L
    /**
     * Auto-scroll speed in nanoseconds per second, set on each move and applied by
     * startHandleUpdateLoop. It is negative beyond the left edge and positive beyond the right
     * edge.
     */
    private var accelerationSpeed: Long = 0
    private var dragDuration: Long = 0L

    /**
     * Running zoom and offset animation, cancelled before each updateFocus so that two animations
     * do not compete.
     */
    private var zoomAnimator: Animator? = null

    protected fun getCurrentDraggingThump(): DraggingThump? = draggingThump
    protected fun setCurrentDraggingThump(value: DraggingThump?) {
        draggingThump = value
    }

    fun getSelectedVideo(): CompositionPart? = selectedVideo
    /**
     * Switching the part redraws but keeps the existing caches and zoom.
     */
    fun setSelectedVideo(value: CompositionPart?) {
        selectedVideo = value
        invalidate()
    }

    fun getTimeViewZoom(): Float = timeViewZoom

    /**
     * Also called through reflection by the ObjectAnimator for the "timeViewZoom" property in
     * updateFocus, so its name and signature must stay matched.
     */
    fun setTimeViewZoom(value: Float) {
        timeViewZoom = value
        invalidate()
    }

    fun getControlsEnabled(): Boolean = controlsEnabled
    fun setControlsEnabled(value: Boolean) {
        controlsEnabled = value
        invalidate()
    }

    /**
     * True when the range starts at or before 0 and covers at least the maximum visible duration.
     * In a 10 s video with no visible limit, the range 0 to 10 s counts as default, and draw()
     * then uses the default thumb color and skips the inside fill.
     */
    fun getHasDefaultValues(): Boolean {
        val startTime = getStartTimeInNanoseconds()
        val endTime = getEndTimeInNanoseconds()
        return startTime <= 0L && endTime - startTime >= getMaxVisibleDurationInNano()
    }

    /**
     * The video duration, capped at the width of the visible window. A 60 s video with a window
     * from 0 to 30 s gives 30 s.
     */
    protected fun getMaxVisibleDurationInNano(): Long {
        return MathUtils.atMost(getVideoDurationInNanoseconds(), maxVisibleTimeInNano - minVisibleTimeInNano)
    }

    fun getMaxVisibleTimeInNano(): Long {
        return maxVisibleTimeInNano
    }

    fun setMaxVisibleTimeInNano(value: Long) {
        // Zero or a negative value removes the limit.
        maxVisibleTimeInNano = if (value <= 0L) Long.MAX_VALUE else value
    }

    fun getMinVisibleTimeInNano(): Long {
        return minVisibleTimeInNano
    }

    fun setMinVisibleTimeInNano(value: Long) {
        minVisibleTimeInNano = value
    }

    /**
     * Every start, end and current time access goes through the replaceable lambdas, and every
     * write triggers a redraw.
     */
    open var startTimeInNanoseconds: Long
        get() = getStartTimeInNanoseconds()
        set(value) {
            setStartTimeInNanoseconds(value)
            invalidate()
        }

    open var endTimeInNanoseconds: Long
        get() = getEndTimeInNanoseconds()
        set(value) {
            setEndTimeInNanoseconds(value)
            invalidate()
        }

    open var currentTimeInNanoseconds: Long
        get() = if (draggingThump == DraggingThump.TIME) currentTimeNanos else getCurrentTimeInNanoseconds()
        set(value) {
            currentTimeNanos = setCurrentTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * Releases the thumbnail generator and closes every pending request, so callbacks for
     * positions that were still pending are not waited on any longer.
     */
    override fun onDetachStateHandler(stateHandler: StateHandler) {
        attached = false
        thumbnailGenerator?.release()
        thumbnailGenerator = null
        frameLock.withLock {
            cachedFrames.values.forEach { it.close() }
            cachedFrames.clear()
        }

        super.onDetachStateHandler(stateHandler)
    }

    private fun getTimeViewOffset(): Long {
        return timeViewOffset
    }

    /**
     * Redraws because timeToX reads the offset. The zoom animation calls this on each animation
     * frame.
     */
    private fun setTimeViewOffset(offset: Long) {
        timeViewOffset = offset
        invalidate()
    }

    /**
     * Converts a view x position into a nanosecond time.
     *
     * @param x The absolute pixel to convert.
     * @param clip If true, the part depending on the position is limited to the video duration.
     */
    private fun convertPosToTime(x: Float, clip: Boolean = true): Long {
        // Inverse of timeToX. With a 1000 px span, no padding, a 10 s visible duration, zoom 2 and
        // an offset of 3 s, x = 500 gives d = 2.5 s and a result of 5.5 s. Clipping limits only d
        // to [0, duration], not the offset.
        val pos = minVisibleTimeInNano + getTimeViewOffset()
        val d = durationAtWidth(x - paddingLeft)
        return pos + if (clip) NumberUtils.clamp(d, 0L, getVideoDurationInNanoseconds()) else d
    }

    /**
     * Converts a pixel width to nanoseconds at the current zoom. With a 1000 px span, 10 s visible
     * and zoom 2, 100 px equals 0.5 s.
     */
    private fun durationAtWidth(width: Float): Long {
        return (width * getMaxVisibleDurationInNano() / (spanWidth * timeViewZoom)).roundToLong()
    }

    private val spanWidth: Int
        get() = width - paddingRight - paddingLeft

    private val totalFrameCount: Int
        get() = TimeUtils.convertTime(getVideoDurationInNanoseconds() * frameRate, TimeUnit.NANOSECONDS, TimeUnit.SECONDS)
            .toInt()

    private val frameRate: Int
        get() {
            // Rounded to an integer, so 29.97 fps counts as 30. The rate is queried again on each
            // access.
            val frameRate = loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
            return frameRate.roundToInt()
        }

    /**
     * Rect of the mark width and height centered on the given point, which receives a handle's
     * grip lines.
     */
    private fun getMarkRect(posX: Float, posY: Float): MultiRect {
        return MultiRect.obtain(
            posX - timeLineRangeThumbMarkWidth / 2.0f,
            posY - timeLineRangeThumbMarkHeight / 2.0f,
            posX + timeLineRangeThumbMarkWidth / 2.0f,
            posY + timeLineRangeThumbMarkHeight / 2.0f
        )
    }

    override fun draw(canvas: Canvas) {
        // Every MultiRect and pool obtained during the pass is attached to this holder, and
        // gl.recycle at the end returns them all.
        val gl = GlContextHolder.obtain()

        super.draw(canvas)

        // Computed once per pass, because it selects both the handle color and whether the inside
        // fill is drawn.
        val hasDefaultValues = getHasDefaultValues()
        val drawInside = drawInsideSelectedArea && !hasDefaultValues
        val rangeCornerRadius = timeLineRangeCornerRadius

        val fullRect = getFullRect()
        gl.recyclables.add(fullRect)
        gl.attach(fullRect)
        val spanRect = getSpanRect()
        gl.recyclables.add(spanRect)
        gl.attach(spanRect)
        val rangeRect = getRangeRect()
        gl.recyclables.add(rangeRect)
        gl.attach(rangeRect)
        val rangeThumbsRect = getRangeThumbsRect()
        gl.recyclables.add(rangeThumbsRect)
        gl.attach(rangeThumbsRect)
        val currentHandleRect = getCurrentHandleRect()
        gl.recyclables.add(currentHandleRect)
        gl.attach(currentHandleRect)
        // The marks sit halfway between the range edge and the outer thumb edge, which is the
        // middle of each handle bar.
        val startMarkRect = getMarkRect(
            (rangeRect.getLeft() + rangeThumbsRect.getLeft()) / 2f, rangeThumbsRect.centerY()
        )
        gl.recyclables.add(startMarkRect)
        gl.attach(startMarkRect)
        val endMarkRect = getMarkRect(
            (rangeRect.getRight() + rangeThumbsRect.getRight()) / 2f, rangeThumbsRect.centerY()
        )
        gl.recyclables.add(endMarkRect)
        gl.attach(endMarkRect)

        // Number of frames that fit into the span at their target aspect
        val spanHeight = spanRect.getHeight()
        // With a span 1000 px wide and 50 px high and an aspect of 0.5, each thumbnail is 25 px
        // wide, so 40 fit.
        val visibleFrames = spanRect.getWidth() / (spanHeight * targetFrameImageAspect)
        val totalFrames = totalFrameCount
        // Frames per thumbnail slot, rounded to a power of two. The thumbnail density therefore
        // changes in steps, not continuously, as the video length changes.
        val frameStep = MathUtils.toPowerOfTwo((totalFrames / visibleFrames).roundToInt())
        val zoomStep = MathUtils.toPowerOfTwo(getTimeViewZoom().roundToInt())
        // With 300 frames and a step of 8, integer division gives 37 slots at zoom step 1. The
        // step is raised to at least 1 before the division.
        val frameCount = totalFrames / MathUtils.atLeast(frameStep, 1) * zoomStep
        // Slot width in pixels over the zoomed span. For example, 1000 × 1 / 37 is about 27 px.
        val frameWidth = spanRect.getWidth() * getTimeViewZoom() / frameCount
        val videoDuration = getVideoDurationInNanoseconds()
        // Left limit for the thumbnails: the later of time 0 and the minimum visible time.
        val minX = MathUtils.atLeast(timeToX(0L), timeToX(getMinVisibleTimeInNano()))
        val durationX = timeToX(videoDuration)
        // A result at or below −1 px is treated as no limit on the right side.
        val maxVisibleX: Float? = timeToX(getMaxVisibleTimeInNano()).takeIf { it > -1.0f }
        val maxX = MathUtils.atMost(durationX, maxVisibleX ?: Float.MAX_VALUE)
        // When the timeline starts left of the view, the first slot starts at minX modulo the slot
        // width so that slots stay on the grid while scrolling. For example, −70 % 27 = −16 in
        // Kotlin.
        val frameOffset = if (minX < 0.0f) minX % frameWidth else minX

        // Source rect inside the bitmap. It is recomputed only when a bitmap's size differs from
        // it.
        val bitmapRect = Rects.obtain()
        val rectPool = GlContextHolder.obtain()
        rectPool.attachRect(bitmapRect)
        gl.recyclables.add(rectPool)
        gl.attach(rectPool)
        val frameRect = MultiRect.obtain(frameOffset, spanRect.getTop(), frameWidth + frameOffset, spanRect.getBottom())
        gl.recyclables.add(frameRect)
        gl.attach(frameRect)

        val hasSelectedVideo = getSelectedVideo() != null
        // Thumbnails are drawn only when there is at least one slot and the duration exceeds 1 ns.
        if (frameCount > 0 && hasDuration()) {
            // Separate layer so that the DST_IN dimming in the finally block affects only the
            // thumbnails.
            canvas.saveLayer(fullRect, null, Canvas.ALL_SAVE_FLAG)
            frameIndexList.clear()
            // Pending positions are copied under frameLock, so the loop below works on a snapshot.
            frameLock.withLock {
                frameIndexList.addAll(cachedFrames.keys)
            }
            try {
                while (frameRect.getLeft() < fullRect.getRight()) {
                    val frameTime = convertPosToTime(frameRect.getLeft(), false)
                    // Maps the slot's time to the nearest slot index and then to a frame index. In
                    // a 10 s video, 5 s with 37 slots and 300 frames gives round(18.5) = 19 and 19
                    // × 300 / 37 = 154.
                    val framePosition = frameTime.toDouble() * frameCount / videoDuration
                    var frameIndex = framePosition.roundToInt() * totalFrames / frameCount
                    val part = getPartAtNanoTime(MathUtils.atLeast(frameTime, 1L))
                    // Time outside every composition part: the slot is skipped and stays empty.
                    if (part == null) {
                        frameRect.offset(frameRect.getWidth(), 0.0f)
                        continue
                    }
                    // With a selected part, its frames run to the right limit. Otherwise they stop
                    // at the end of the current part.
                    val partEndX = if (hasSelectedVideo) {
                        maxX
                    } else {
                        MathUtils.atMost(maxX, timeToX(part.compositionEndTime))
                    }
                    val isClipped = frameRect.getLeft() < minX || frameRect.getRight() > partEndX
                    // Keeps the index inside the current part's frame range, so a slot at a part
                    // boundary never shows a frame of the neighbouring part.
                    if (!hasSelectedVideo) {
                        val frames = totalFrames.toLong()
                        frameIndex = NumberUtils.clamp(
                            frameIndex,
                            (part.compositionStartTime * frames / videoDuration).toInt() + 1,
                            (part.compositionEndTime * frames / videoDuration).toInt()
                        )
                    }
                    // This position was drawn, so its pending request is kept and not evicted.
                    frameIndexList.remove(frameIndex)
                    // The placeholder is shown until the thumbnail arrives.
                    val bitmap = getFrameBitmap(frameIndex) ?: BitmapLoader.placeholderBitmap
                    if (bitmap.isRecycled) {
                        frameRect.offset(frameRect.getWidth(), 0.0f)
                        continue
                    }

                    // If reading the size fails, the current source rect size is used, so no new
                    // centered rect is computed for that bitmap.
                    val bitmapWidth = try {
                        bitmap.width
                    } catch (e: Exception) {
                        bitmapRect.width()
                    }
                    val bitmapHeight = try {
                        bitmap.height
                    } catch (e: Exception) {
                        bitmapRect.height()
                    }
                    // Builds the source region from the slot size and the bitmap size through
                    // MultiRect.generateCenteredRect and rounds it into bitmapRect for drawBitmap.
                    if (bitmapWidth != bitmapRect.width() || bitmapHeight != bitmapRect.height()) {
                        MultiRect.generateCenteredRect(
                            MultiRect.obtainIn(gl),
                            frameRect.getWidth().roundToInt().toDouble(),
                            frameRect.getHeight().roundToInt().toDouble(),
                            bitmapWidth.toDouble(),
                            bitmapHeight.toDouble(),
                            false
                        ).round(bitmapRect)
                    }

                    // Slots that cross minX or the part's end are drawn inside a layer limited to
                    // the visible part, so thumbnails do not spill past a boundary.
                    if (isClipped) {
                        val clipRect = MultiRect.obtainIn(gl, frameRect)
                        clipRect.setLeft(MathUtils.atLeast(clipRect.getLeft(), minX))
                        clipRect.setRight(MathUtils.atMost(clipRect.getRight(), partEndX))
                        canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG)
                        try {
                            canvas.drawBitmap(bitmap, bitmapRect, frameRect, fillPaint)
                        } catch (e: Exception) {
                        } finally {
                            canvas.restore()
                        }
                        // A slot that started before the part's end makes the next slot begin
                        // exactly at that end. Otherwise the loop jumps to the start of the next
                        // part plus 1 px, or stops when there is none.
                        if (frameRect.getLeft() < partEndX) {
                            frameRect.offsetTo(partEndX, frameRect.getTop())
                        } else {
                            // Continue with the next part of the composition, if there is one
                            val nextPart = getPartAtNanoTime(MathUtils.atLeast(frameTime, 1L), 1)
                            // Only a part that starts at or after the current part's end is
                            // accepted, so the loop cannot jump backwards and repeat slots.
                            if (nextPart != null && nextPart.compositionStartTime >= part.compositionEndTime) {
                                frameRect.offsetTo(timeToX(nextPart.compositionStartTime) + 1, frameRect.getTop())
                            } else {
                                break
                            }
                        }
                    } else {
                        // A failed bitmap draw leaves that slot empty instead of aborting the
                        // whole pass.
                        try {
                            canvas.drawBitmap(bitmap, bitmapRect, frameRect, fillPaint)
                        } catch (e: Exception) {
                        }
                        frameRect.offset(frameRect.getWidth(), 0.0f)
                    }
                }
            } finally {
                // Runs in finally, so the dimming and the layer restore happen even if the loop
                // throws.
                if (drawOutsideSelectedArea) {
                    val leftOutsideRect = MultiRect.obtainIn(gl, fullRect)
                    leftOutsideRect.setRight(rangeRect.getLeft())
                    canvas.drawRect(leftOutsideRect, outsidePaint)
                    val rightOutsideRect = MultiRect.obtainIn(gl, fullRect)
                    rightOutsideRect.setLeft(rangeRect.getRight())
                    canvas.drawRect(rightOutsideRect, outsidePaint)
                }
                canvas.restore()
            }
        }
        // Closes the pending requests for positions that this pass did not draw, so off-screen
        // frames are not fetched any more.
        evictCachedFrames(frameIndexList)

        // Handle layer: the rounded thumb rect is drawn, the range is cut out with DST_OUT, and
        // the hole is optionally refilled behind it with DST_OVER.
        canvas.saveLayer(rangeThumbsRect, null, Canvas.ALL_SAVE_FLAG)
        if (getControlsEnabled()) {
            if (hasDefaultValues) {
                rangeThumbPaint.color = timeLineRangeThumbHasDefaultColor
            } else {
                // Blends each channel linearly by the limit progress. At progress 0.5, a red
                // channel going from 0 to 255 becomes round(127.5) = 128.
                rangeThumbPaint.color = if (interpolateIndicatorColor) {
                    val startColor = timeLineRangeThumbColor
                    val endColor = timeLineRangeThumbLimitReachedColor
                    val progress = NumberUtils.clamp(getLimitProgress(), 0.0f, 1.0f)
                    Color.argb(
                        (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * progress).roundToInt(),
                        (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * progress).roundToInt(),
                        (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * progress).roundToInt(),
                        (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * progress).roundToInt()
                    )
                } else if (getLimitProgress() > 0.9) {
                    timeLineRangeThumbLimitReachedColor
                } else {
                    timeLineRangeThumbColor
                }
            }
            canvas.drawRoundRect(rangeThumbsRect, rangeCornerRadius, rangeCornerRadius, rangeThumbPaint)
            canvas.drawRect(rangeRect, markCutPaint)
        }
        if (drawInside) {
            canvas.drawRect(rangeRect, selectedAreaPaint)
        }
        canvas.restore()

        if (getControlsEnabled()) {
            drawThumbMarks(canvas, startMarkRect)
            drawThumbMarks(canvas, endMarkRect)
        }

        if (advancedInformationMode && getControlsEnabled()) {
            // The label width comes from the text bounds plus an 8 dp margin, and it is shifted so
            // that its right edge sits at the range's right edge or the view's edge, whichever is
            // further left.
            val trimDuration = MathUtils.atLeast(endTimeInNanoseconds - startTimeInNanoseconds, 0L)
            if (trimDuration > 0L) {
                val text = formatTimeLabel(trimDuration)
                val textBounds = drawableFont.obtainTextBounds(text, 12 * density)
                gl.recyclables.add(textBounds)
                gl.attach(textBounds)
                val backgroundRect = MultiRect.obtain(textBounds)
                backgroundRect.addMargin(density * 8, 8 * density)
                gl.recyclables.add(backgroundRect)
                gl.attach(backgroundRect)
                canvas.save()
                try {
                    canvas.translate(
                        MathUtils.atMost(rangeRect.getRight(), fullRect.getRight()) - backgroundRect.getWidth() - backgroundRect.getLeft(),
                        rangeRect.getTop() - backgroundRect.getTop()
                    )
                    canvas.drawRect(backgroundRect, durationBackgroundPaint)
                    // Text is drawn at the translated origin, which sits at the offset given by
                    // backgroundRect's left and top so the text lands inside the background.
                    canvas.drawText(text, 0.0f, 0.0f, drawableFont.textPaint)
                } finally {
                    canvas.restore()
                }
            }
        }

        // Draw thumb
        if (getCurrentDraggingThump() == DraggingThump.TIME || getCurrentDraggingThump() == null) {
            canvas.drawRoundRect(currentHandleRect, currentHandleRect.width(), currentHandleRect.width(), thumbPaint)
        }

        // Keeps scheduling redraws while the limit color is fading.
        if (getLimitProgress() > 0.0001f) {
            postInvalidate()
        }
        gl.recycle()
    }

    /**
     * A duration of 1 ns or less disables thumbnails and touch handling.
     */
    private fun hasDuration(): Boolean = getVideoDurationInNanoseconds() > 1L

    /**
     * Converts a frame position to time as position / frameRate seconds, so position 154 at 30 fps
     * is about 5.13 s. Without a selected part, that composition time is mapped into the part's
     * own time. At most one request per position is in flight, sized by the view height on both
     * sides. The nearest cached entry is returned, so a neighbouring frame fills the slot while
     * the exact one loads.
     */
    private fun getFrameBitmap(position: Int): Bitmap? {
        var time = TimeUtils.convertTime(position.toLong(), TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / frameRate
        var part = selectedVideo
        if (part == null) {
            part = getPartAtNanoTime(time) ?: return null
            time = part.getTimeInPart(time)
        }

        val source = part.videoSource
        val cache = cacheLock.read { frameCache[source] }

        cacheLock.read { cache?.get(time) }
        val needsRequest = cacheLock.read {
            val bitmap = cache?.get(time)
            // A request is made when the frame is missing or recycled and no request for this
            // position is still pending.
            (bitmap == null || bitmap.isRecycled) && !cachedFrames.containsKey(position)
        }

        if (needsRequest) {
            frameLock.withLock {
                thumbnailGenerator?.requestThumbnail(
                    source,
                    time,
                    height,
                    height,
                    position,
                    frameReadyCallback
                )?.also {
                    cachedFrames[position] = it
                }
            }
        }

        // Read again, because the request may have delivered the thumbnail synchronously.
        return cacheLock.read { frameCache[source]?.nearestEntry(time) }?.value
    }

    /**
     * A selected part is returned for any time. Otherwise the composition is searched with the end
     * counted as inside, and an edgeTolerance of 1 is used to find the following part.
     */
    private fun getPartAtNanoTime(nanoTime: Long, edgeTolerance: Int = 0): CompositionPart? {
        return selectedVideo ?: videoComposition.findPart(nanoTime, edgeTolerance, inclusiveEnd = true)
    }

    /**
     * Positions are collected first and removed afterwards, because removing entries while
     * iterating the map would throw ConcurrentModificationException.
     */
    private fun evictCachedFrames(frameIndexList: List<Int>) {
        frameLock.withLock {
            val closedPositions = ArrayList<Int>()
            for ((position, request) in cachedFrames) {
                if (position in frameIndexList) {
                    request.close()
                    closedPositions.add(position)
                }
            }
            closedPositions.forEach {
                cachedFrames.remove(it)
            }
        }
    }

    /**
     * Time to x. With a 1000 px span, a 10 s visible duration, zoom 2 and an offset of 3 s, 5.5 s
     * maps to x = 500. The divisor is at least 1 ns, so an empty video does not divide by zero.
     */
    private fun timeToX(time: Long): Float {
        return (paddingLeft + spanWidth * timeViewZoom * (time - getTimeViewOffset() - minVisibleTimeInNano) /
                MathUtils.atLeast(getMaxVisibleDurationInNano().toDouble(), 1.0)).toFloat()
    }

    private fun drawThumbMarks(canvas: Canvas, rect: MultiRect) {
        // The lines are inset by half their stroke width so that they stay inside the mark rect.
        val thumbMarkPadding = thumbMarkPaint.strokeWidth / 2.0f

        thumbMarkPaint.color = if (interpolateIndicatorColor) {
            val startColor = timeLineRangeThumbMarkColor
            val endColor = timeLineRangeThumbMarkLimitColor
            val progress = NumberUtils.clamp(getLimitProgress(), 0.0f, 1.0f)
            Color.argb(
                (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * progress).roundToInt(),
                (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * progress).roundToInt(),
                (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * progress).roundToInt(),
                (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * progress).roundToInt()
            )
        } else {
            timeLineRangeThumbMarkColor
        }

        canvas.drawLine(rect.getLeft() + thumbMarkPadding, rect.getTop(), rect.getLeft() + thumbMarkPadding, rect.getBottom(), thumbMarkPaint)
        canvas.drawLine(rect.getRight() - thumbMarkPadding, rect.getTop(), rect.getRight() - thumbMarkPadding, rect.getBottom(), thumbMarkPaint)
    }

    /**
     * Limit coloring applies only without a selected part, and only within the fade time after the
     * last limit hit.
     */
    private fun isLimitReachedAnimating(): Boolean {
        return selectedVideo == null && System.currentTimeMillis() - limitReachedTimeMillis < limitReachedColorAnimationTime
    }

    /**
     * Falls linearly from 1 to 0 over the fade time. With 500 ms, 125 ms after the hit gives 0.75.
     */
    private fun getLimitProgress(): Float {
        return if (isLimitReachedAnimating()) {
            1.0f - MathUtils.atMost(
                abs(System.currentTimeMillis() - limitReachedTimeMillis),
                limitReachedColorAnimationTime.toLong()
            ).toFloat() / limitReachedColorAnimationTime
        } else {
            0.0f
        }
    }

    /**
     * While the limit stays true, each loop tick moves the timestamp forward, so the color stays
     * at full strength and only starts to fade after the limit is left.
     */
    private fun setLimitReached(limit: Boolean) {
        limitReached = limit

        if (limit) {
            limitReachedTimeMillis = System.currentTimeMillis()
        }
    }

    /**
     * Without a selected part, the cached thumbnails of sources no longer in the composition are
     * dropped. The view then refocuses with animation.
     */
    protected fun refreshFrames() {
        if (selectedVideo == null) {
            cacheLock.write {
                val frameSources = ArrayList(frameCache.keys)

                videoComposition.videos.map {
                    it.videoSource
                }.forEach {
                    frameSources.remove(it)
                }

                frameSources.forEach {
                    frameCache.remove(it)
                }
            }
        }
        updateFocus(true)
    }

    protected fun redraw() {
        invalidate()
    }

    /**
     * Touch area of the start handle: a strip timeLineRangeThumbWidth wide, directly left of the
     * range.
     */
    private fun getStartRange(): MultiRect {
        val startRect = getRangeRect()
        startRect.setRight(startRect.getLeft())
        startRect.setLeft(startRect.getLeft() - timeLineRangeThumbWidth)
        return startRect
    }

    /**
     * Touch area of the end handle: a strip of the same width, directly right of the range.
     */
    private fun getEndRange(): MultiRect {
        val endRect = getRangeRect()
        endRect.setLeft(endRect.getRight())
        endRect.setRight(endRect.getRight() + timeLineRangeThumbWidth)
        return endRect
    }

    /**
     * Playhead rect centered on the current time, running the full height minus the thumb padding
     * at the top and bottom.
     */
    private fun getCurrentHandleRect(): MultiRect {
        val x = timeToX(currentTimeInNanoseconds)
        val thumbPadding = timeLineThumpPadding
        return MultiRect.obtain(
            x - timeLineThumbWidth / 2.0f,
            thumbPadding,
            x + timeLineThumbWidth / 2.0f,
            height - thumbPadding
        )
    }

    /**
     * Inner area inside the padding, where thumbnails are laid out.
     */
    private fun getSpanRect(): MultiRect {
        val spanHeight = height - paddingTop - paddingBottom
        return MultiRect.obtain(
            paddingLeft,
            paddingTop,
            paddingLeft + spanWidth,
            paddingTop + spanHeight
        )
    }

    // Range rect grown by the width of the range thumbs and the border thickness
    private fun getRangeThumbsRect(): MultiRect {
        val rect = getRangeRect()
        rect.addMargin(timeLineRangeThumbWidth, timeLineRangeBorderThickness)
        return rect
    }

    /**
     * The end is read as at least 1 ns and its x is kept at or right of the start x, so the range
     * rect never has a negative width.
     */
    private fun getRangeRect(): MultiRect {
        val spanHeight = (height - paddingTop).toFloat() - paddingBottom
        val startX = timeToX(startTimeInNanoseconds)
        val endX = MathUtils.atLeast(timeToX(MathUtils.atLeast(endTimeInNanoseconds, 1L)), startX)
        return MultiRect.obtain(startX, paddingTop.toFloat(), endX, paddingTop + spanHeight)
    }

    /**
     * Rect covering the whole view. It bounds the thumbnail layer and the dimmed outside areas.
     */
    private fun getFullRect(): MultiRect {
        val spanHeight = height - paddingTop - paddingBottom
        return MultiRect.obtain(
            0,
            0,
            paddingLeft + spanWidth + paddingRight,
            paddingTop + spanHeight + paddingBottom
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The generator is acquired only if none is held yet, so reattaching does not acquire a
        // second one.
        if (thumbnailGenerator == null) {
            thumbnailGenerator = VideoThumbnailGenerator.acquire()
        }
        // Schedules another layout pass after attachment, which runs the gesture exclusion setup
        // in onLayout.
        post { requestLayout() }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // From API 29, the system gesture strips at the left and right edges are excluded, so edge
        // drags reach the slider instead of triggering the system back gesture.
        if (Build.VERSION.SDK_INT >= 29) {
            val gestureInsets = rootView.rootWindowInsets.systemGestureInsets

            systemGestureRects[0].set(0, 0, gestureInsets.left, height)
            systemGestureRects[1].set(
                width - gestureInsets.right,
                0,
                width,
                height
            )

            systemGestureExclusionRects = systemGestureRects
        }
    }

    /**
     * Resizing changes the time-to-x mapping, so zoom and offset are recomputed without animation.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (parent != null) {
            attached = true
        }
        resetZoomFocus()
    }

    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        val gl = GlContextHolder.obtain()
        var needInvalidation = false
        if (hasDuration()) {
            val pointer = TransformedMotionEvent.obtain(rawEvent).also {
                gl.recyclables.add(it)
                gl.attach(it)
            }
            // Pointer down captures the start time and range length that SCROLL moves build on.
            // The when order gives priority to the start handle, then the end handle, then the
            // playhead or a scroll.
            if (pointer.isPointerDown()) {
                dragStartX = timeToX(startTimeInNanoseconds)
                dragStartTime = startTimeInNanoseconds
                dragDuration = endTimeInNanoseconds - startTimeInNanoseconds

                when {
                    getControlsEnabled() && pointer.isInside(getStartRange().also {
                        gl.recyclables.add(it)
                        gl.attach(it)
                        it.addMargin(timeLineRangeThumbTouchOffset)
                    }) -> {
                        setCurrentDraggingThump(DraggingThump.START)
                        needInvalidation = true
                    }
                    getControlsEnabled() && pointer.isInside(getEndRange().also {
                        gl.recyclables.add(it)
                        gl.attach(it)
                        it.addMargin(timeLineRangeThumbTouchOffset)
                    }) -> {
                        setCurrentDraggingThump(DraggingThump.END)
                        needInvalidation = true
                    }
                    // With auto zoom, a touch on the playhead drags time, and any other touch
                    // scrolls the range when controls are enabled or does nothing otherwise.
                    autoZoomEnabled -> {
                        val handleRect = getCurrentHandleRect().also {
                            gl.recyclables.add(it)
                            gl.attach(it)
                            it.addMargin(timeLineRangeThumbTouchOffset)
                        }
                        if (!pointer.isInside(handleRect)) {
                            if (getControlsEnabled()) {
                                setCurrentDraggingThump(DraggingThump.SCROLL)
                                needInvalidation = true
                            } else {
                                setCurrentDraggingThump(null)
                            }
                        } else {
                            setCurrentDraggingThump(DraggingThump.TIME)
                            needInvalidation = true
                        }
                    }
                    else -> {
                        setCurrentDraggingThump(DraggingThump.TIME)
                        needInvalidation = true
                    }
                }

                // Starts the update loop. It reposts itself only while a thump is set, so a touch
                // with no thump runs it once.
                startHandleUpdateLoop()

                // Each drag gets a fresh bubble label, and the seek starts. It pauses only when a
                // thump is active and pauseWhenSeeking is set, and the second flag is true for
                // every thump except TIME.
                if (needInvalidation) {
                    timeDisplay?.release()
                    timeDisplay = BubbleTextView.createFor(this, "")
                    videoState.startSeek(
                        getCurrentDraggingThump() != null && pauseWhenSeeking,
                        getCurrentDraggingThump() != DraggingThump.TIME
                    )
                }
            } else if (pointer.isPointerUp()) {
                timeDisplay?.release()
                timeDisplay = null
                // The seek is stopped and onSeekDone is reported only if a thump was being
                // dragged.
                getCurrentDraggingThump()?.let {
                    videoState.stopSeek()
                    onSeekDone(it)
                    setCurrentDraggingThump(null)
                }
                updateFocus(false)
            } else {
                val spanRect = getSpanRect().also {
                    gl.recyclables.add(it)
                    gl.attach(it)
                }
                val absolute = pointer.obtainTransformDifference().also {
                    gl.recyclables.add(it)
                    gl.attach(it)
                }
                // Nanoseconds per pixel of the range length captured on pointer down. With 5 s
                // over 1000 px, this is 5,000,000.
                val timeToXPixel = dragDuration / spanRect.getWidth()
                val arBound = spanRect.getLeft() - accelerationOffset
                val arUpBound = spanRect.getRight() + accelerationOffset
                val x = absolute.currentX
                // Moves the range automatically while the pointer is outside of the span
                accelerationSpeed = when {
                    // The speed grows with the distance beyond the bound, scaled by 20, and is at
                    // least 1. At 10 px beyond with 5,000,000 ns/px, it is 1 s of timeline per
                    // second.
                    x < arBound -> -MathUtils.atLeast(timeToXPixel * (arBound - x) * 20, 1.0f)
                    x > arUpBound -> MathUtils.atLeast(timeToXPixel * (x - arUpBound) * 20, 1.0f)
                    else -> 0.0f
                }.roundToLong()

                val time = convertPosToTime(absolute.currentX)
                val thump = getCurrentDraggingThump()
                if (thump != null) {
                    when (thump) {
                        DraggingThump.SCROLL -> {
                            // The drag delta is negated when auto zoom is off, and the new start
                            // is clamped at 0.
                            val sign = if (!autoZoomEnabled) {
                                -absolute.distanceX
                            } else {
                                absolute.distanceX
                            }
                            val delta = durationAtWidth(sign)
                            setStartAndDuration(
                                MathUtils.atLeast(dragStartTime - delta, 0L),
                                dragDuration
                            )
                            // During a scroll the playhead stays on the range start, and the view
                            // refocuses at once so the range keeps filling the span.
                            currentTimeInNanoseconds = startTimeInNanoseconds
                            updateFocus(false)
                        }
                        DraggingThump.START -> {
                            startTimeInNanoseconds = time
                            currentTimeInNanoseconds = startTimeInNanoseconds
                        }
                        DraggingThump.TIME -> {
                            currentTimeInNanoseconds = time
                        }
                        DraggingThump.END -> {
                            endTimeInNanoseconds = time
                            currentTimeInNanoseconds = endTimeInNanoseconds
                        }
                    }
                    needInvalidation = true
                } else {
                    // With no thump, the move still seeks one nanosecond before the touched time
                    // and leaves the event to the base class.
                    currentTimeInNanoseconds = time - 1L
                    needInvalidation = false
                }
            }
        }
        postInvalidate()
        // The event counts as consumed when a drag changed something; otherwise the base class
        // handles it.
        val result = needInvalidation || super.onTouchEvent(rawEvent)
        gl.recycle()
        return result
    }

    fun resetZoomFocus() {
        updateFocus(false)
    }

    /**
     * Updates the trim values and the time display while a thumb is dragged.
     *
     * @param startTime Start time of the previous loop, used to keep the speed independent of the interval.
     */
    private fun startHandleUpdateLoop(startTime: Long = System.currentTimeMillis()) {
        val nowTimeMillis = System.currentTimeMillis()

        if (draggingThump == DraggingThump.START || draggingThump == DraggingThump.END) {
            val speed = accelerationSpeed
            val usedTimeMilliseconds = nowTimeMillis - startTime
            if (autoZoomEnabled && usedTimeMilliseconds > 0L && speed != 0L) {
                val step = (speed / (1000.0f / usedTimeMilliseconds)).roundToLong()
                // A negative step extends the start to the left, and a positive step extends the
                // end to the right.
                if (step < 0L) {
                    startTimeInNanoseconds = startTimeInNanoseconds + step
                } else {
                    endTimeInNanoseconds = endTimeInNanoseconds + step
                }

                // The view offset follows the step, clamped so that the range start stays at least
                // rubberBandOffset px from the left edge and the range end at least that far from
                // the right edge.
                setTimeViewOffset(
                    NumberUtils.clamp(
                        getTimeViewOffset() + step,
                        startTimeInNanoseconds - durationAtWidth(rubberBandOffset),
                        endTimeInNanoseconds - durationAtWidth(spanWidth - rubberBandOffset)
                    )
                )
            }
        }

        val timeDisplay = timeDisplay
        // Time the bubble label points at. It is −1 when nothing is dragged, which suppresses the
        // plain time text.
        val currentFrameTime = when (draggingThump) {
            DraggingThump.SCROLL, DraggingThump.START -> startTimeInNanoseconds
            DraggingThump.TIME -> currentTimeInNanoseconds
            DraggingThump.END -> endTimeInNanoseconds
            null -> -1L
        }

        // State checks

        val selectedDuration = getTrimDurationInNanoseconds()

        // The "near" checks allow 1 ns of tolerance, so a range exactly at the minimum or maximum
        // length counts as at the limit.
        val isSelectionLimitReached = checkLimits && selectedVideo == null &&
                selectedDuration < trimSettings.minimalTrimLength
        val isNearSelectionLimit = checkLimits && selectedVideo == null &&
                selectedDuration <= trimSettings.minimalTrimLength + 1L
        val isNearMaxSelectionLimit = checkLimits && selectedVideo == null &&
                selectedDuration >= trimSettings.maximumTrimLength - 1L

        val isNearDurationStart = startTimeInNanoseconds <= 0L
        val isNearDurationEnd = endTimeInNanoseconds >= getVideoDurationInNanoseconds()

        // The start thump reports hitting 0 or either length limit, and the end thump reports
        // hitting the video end or either length limit. TIME and SCROLL report either video edge,
        // and default ranges never report a limit.
        val limitReached = if (!getHasDefaultValues()) {
            when (draggingThump) {
                DraggingThump.START -> isNearDurationStart || isNearSelectionLimit || isNearMaxSelectionLimit
                DraggingThump.END -> isNearDurationEnd || isNearSelectionLimit || isNearMaxSelectionLimit
                null -> false
                else -> isNearDurationStart || isNearDurationEnd
            }
        } else {
            false
        }

        setLimitReached(limitReached)

        // Text update
        if (timeDisplay != null) {
            // The minimum or maximum label is shown for handle drags near a length limit, except
            // at a video edge where the maximum length is also reached.
            val showLimitText = (isNearSelectionLimit || isNearMaxSelectionLimit) && (
                    draggingThump == DraggingThump.START && (!isNearDurationStart || !isNearMaxSelectionLimit) ||
                            draggingThump == DraggingThump.END && (!isNearDurationEnd || !isNearMaxSelectionLimit))
            if (showLimitText) {
                timeDisplay.text = systemTrimLimitText(isNearSelectionLimit)
                timeDisplay.anchorTo(timeToX(currentFrameTime), -5 * density)
            } else if (isSelectionLimitReached && draggingThump != DraggingThump.TIME) {
                timeDisplay.text = context.getString(R.string.ps_trim_limit)
                timeDisplay.anchorTo(timeToX(currentFrameTime), -5 * density)
            } else if (currentFrameTime >= 0L) {
                timeDisplay.text = formatTimeLabel(currentFrameTime)
                timeDisplay.anchorTo(timeToX(currentFrameTime), -5 * density)
            }
        }

        // Reposts itself with this tick's time as the next startTime. This continues until pointer
        // up clears the thump.
        if (draggingThump != null) {
            post { startHandleUpdateLoop(nowTimeMillis) }
        }
    }

    /**
     * 75.5 s gives 1 minute, 15 seconds and 500 ms / 100 = 5 tenths. In frame mode, 500,000,000 ns
     * / 33,333,333 gives frame 15 at 30 fps.
     */
    protected open fun formatTimeLabel(timeInNanoseconds: Long): String {
        val totalTime = TimeUtils.convertTime(timeInNanoseconds, TimeUnit.NANOSECONDS, TimeUnit.SECONDS)
        val minutes: Long = totalTime / 60L
        val seconds = totalTime - 60 * minutes
        val fraction: Long
        val fractionDuration: Long
        if (displayFrameInsteadOfFractionOfSecond) {
            fraction = timeInNanoseconds % 1000000000L
            fractionDuration = singleFrameDuration
        } else {
            fraction = TimeUtils.convertTime(timeInNanoseconds, TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS) % 1000
            fractionDuration = 100
        }
        val frame = (fraction / fractionDuration).toInt()
        return resources.getString(R.string.ps_trim_time, minutes, seconds, frame)
    }

    private fun getTrimDurationInNanoseconds(): Long = endTimeInNanoseconds - startTimeInNanoseconds

    /**
     * Length of the selected part, or of the whole composition from VideoState when no part is
     * selected.
     */
    protected fun getVideoDurationInNanoseconds(): Long =
        selectedVideo?.fullDuration ?: videoState.duration

    /**
     * Picks the minimum or maximum message and adds the formatted length when the matching
     * showTimeIn flag is set.
     */
    private fun systemTrimLimitText(isMinimum: Boolean): String {
        return if (isMinimum) {
            if (showTimeInMinLabel) {
                context.getString(
                    R.string.ps_trim_min,
                    TimeFormatter.format(trimSettings.minimalTrimLength)
                )
            } else {
                context.getString(R.string.ps_trim_min)
            }
        } else if (showTimeInMaxLabel) {
            context.getString(R.string.ps_trim_max, TimeFormatter.format(trimSettings.maximumTrimLength))
        } else {
            context.getString(R.string.ps_trim_max)
        }
    }

    /**
     * The zoom makes the range fill the span and the offset puts its start at the left edge. A 60
     * s video with a 10 s range gives zoom 6. The range duration is kept at least 1 ns to avoid
     * dividing by zero.
     */
    private fun updateFocus(animate: Boolean = true) {
        if (!autoZoomEnabled) {
            return
        }
        zoomAnimator?.cancel()
        val thumbFocusedDuration = MathUtils.atLeast(endTimeInNanoseconds - startTimeInNanoseconds, 1L)
        val newZoom = getVideoDurationInNanoseconds().toFloat() / thumbFocusedDuration
        val newTimeViewOffset = startTimeInNanoseconds
        if (animate) {
            // Animated refocus runs zoom and offset together over 500 ms after a 100 ms delay,
            // with different interpolators for the two.
            zoomAnimator = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(
                        this@TrimSlider,
                        "timeViewZoom",
                        timeViewZoom,
                        newZoom
                    ).apply {
                        interpolator = AccelerateDecelerateInterpolator()
                    },
                    ValueAnimator.ofObject(
                        DoubleEvaluator(),
                        getTimeViewOffset(),
                        newTimeViewOffset
                    ).apply {
                        addUpdateListener {
                            setTimeViewOffset((it.animatedValue as Double).roundToLong())
                        }
                        interpolator = DecelerateInterpolator()
                    }
                )
                duration = 500
                startDelay = 100
                start()
            }
        } else {
            setTimeViewZoom(newZoom)
            setTimeViewOffset(newTimeViewOffset)
        }
    }

    /**
     * Mutable defaults that are read when each slider is constructed, so changing them affects
     * only sliders created afterwards. The dimension values are in dp, and the color values are
     * resource ids.
     */
    companion object {
        @JvmField
        var defaultShowTimeInMinLabel = false

        @JvmField
        var defaultShowTimeInMaxLabel = false

        @JvmField
        var defaultDisplayFrameInsteadOfFractionOfSecond = false

        @JvmField
        var defaultTargetFrameImageAspect = 0.3409091f

        @JvmField
        var defaultTimeLineOutsideAlpha = 0.3f

        @JvmField
        var defaultTimeLineThumpPadding = 4.0f

        @JvmField
        var defaultTimeLineThumbWidth = 4.0f

        @JvmField
        var defaultTimeLineRangeCornerRadius = 4.0f

        @JvmField
        var defaultTimeLineRangeThumbWidth = 24.0f

        @JvmField
        var defaultTimeLineRangeBorderThickness = 4.0f

        @JvmField
        var defaultTimeLineRangeThumbMarkWidth = 8.0f

        @JvmField
        var defaultTimeLineRangeThumbMarkHeight = 20.0f

        @JvmField
        var defaultTimeLineRangeThumbMarkThickness = 2.0f

        @JvmField
        var defaultTimeLineRangeThumbTouchOffset = 46.0f

        @JvmField
        var defaultAccelerationOffset = 23.0f

        @JvmField
        var defaultLimitReachedColorAnimationTime = 500L

        @JvmField
        var defaultTimeLineThumbColor = el.R.color.trim_slider_thumb

        @JvmField
        var defaultTimeLineRangeThumbHasDefaultColor = el.R.color.trim_slider_range_thumb_default

        @JvmField
        var defaultTimeLineRangeThumbLimitReachedColor = el.R.color.trim_slider_range_thumb_limit_reached

        @JvmField
        var defaultTimeLineRangeThumbMarkLimitColor = el.R.color.trim_slider_range_thumb_mark_limit

        @JvmField
        var defaultTimeLineRangeThumbColor = el.R.color.trim_slider_range_thumb

        @JvmField
        var defaultTimeLineRangeThumbMarkColor = el.R.color.trim_slider_thumb

        @JvmField
        var defaultDurationTimeBackgroundColor = el.R.color.trim_slider_duration_background

        @JvmField
        var defaultDurationTimeTextColor = el.R.color.trim_slider_duration_text

        @JvmField
        var defaultTimeLineSelectedAreaColor = el.R.color.trim_slider_selected_area
    }
}
