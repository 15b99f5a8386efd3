package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

/**
 * A horizontal slider between {@link #getMin()} and {@link #getMax()}. The part of the track between
 * the neutral start point and the value is highlighted. With steps set, the value moves in
 * (max - min) / steps increments; near the snap value it snaps to it. While the user drags, the
 * value is shown above the thumb.
 */
public class SeekSlider extends View {

  /**
   * Receives the slider's changes made by the user.
   */
  public interface SeekChangeListener {
    /**
     * The value changed while the user drags.
     */
    void onSeekChanged(SeekSlider seekSlider, float value);

    /**
     * The user touched the slider.
     */
    default void onSeekStart(SeekSlider seekSlider, float value) {
    }

    /**
     * The user let go of the slider.
     */
    default void onSeekFinished(SeekSlider seekSlider, float value) {
    }
  }

  /**
   * Fraction of the range around the snap value in which the value snaps to it.
   */
  private static final float SNAP_RANGE = 0.02f;

  private float min = 0f;
  private float max = 1f;
  private float value = 0f;
  private float neutralStartPoint = 0f;
  private int steps = 0;
  private Float snapValue = null;

  private SeekChangeListener listener;
  private Function1<Float, String> labelFormatter;
  private boolean isDragging = false;

  private final float density;
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public SeekSlider(Context context) {
    this(context, null);
  }

  public SeekSlider(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SeekSlider(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    density = context.getResources().getDisplayMetrics().density;
    trackPaint.setColor(Color.argb(80, 255, 255, 255));
    trackPaint.setStrokeWidth(2 * density);
    trackPaint.setStrokeCap(Paint.Cap.ROUND);
    highlightPaint.setColor(Color.WHITE);
    highlightPaint.setStrokeWidth(2 * density);
    highlightPaint.setStrokeCap(Paint.Cap.ROUND);
    thumbPaint.setColor(Color.WHITE);
    labelPaint.setColor(Color.WHITE);
    labelPaint.setTextSize(12 * density);
    labelPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setOnSeekBarChangeListener(SeekChangeListener listener) {
    this.listener = listener;
  }

  public float getMin() {
    return min;
  }

  public void setMin(float min) {
    this.min = min;
    setValue(value);
  }

  public float getMax() {
    return max;
  }

  public void setMax(float max) {
    this.max = max;
    setValue(value);
  }

  public void setRange(float min, float max) {
    this.min = min;
    this.max = max;
    setValue(value);
  }

  /**
   * @param steps the number of steps over the range, 0 for a continuous value
   */
  public void setSteps(int steps) {
    this.steps = steps;
  }

  public float getValue() {
    return value;
  }

  /**
   * Sets the value, kept within min..max. It does not call the listener.
   */
  public void setValue(float value) {
    this.value = clampToRange(value);
    invalidate();
  }

  /**
   * @param snapValue the value the slider snaps to when moved near it, or null for none
   */
  public void setSnapValue(Float snapValue) {
    this.snapValue = snapValue;
  }

  public float getNeutralStartPoint() {
    return neutralStartPoint;
  }

  /**
   * @param neutralStartPoint the value where the highlighted part of the track begins
   */
  public void setNeutralStartPoint(float neutralStartPoint) {
    this.neutralStartPoint = neutralStartPoint;
    invalidate();
  }

  /**
   * @return the value as fraction 0..1 of the range
   */
  public float getPercentageProgress() {
    return max != min ? (value - min) / (max - min) : 0f;
  }

  public void setPercentageProgress(float percentage) {
    setValue(min + percentage * (max - min));
  }

  public Function1<Float, String> getLabelFormatter() {
    return labelFormatter;
  }

  /**
   * @param labelFormatter formats the value shown while dragging; null shows it with two decimals
   */
  public void setLabelFormatter(Function1<Float, String> labelFormatter) {
    this.labelFormatter = labelFormatter;
  }

  private float clampToRange(float v) {
    float lower = Math.min(min, max);
    float upper = Math.max(min, max);
    return Math.max(lower, Math.min(upper, v));
  }

  private float trackStart() {
    return getPaddingLeft() + 12 * density;
  }

  private float trackEnd() {
    return getWidth() - getPaddingRight() - 12 * density;
  }

  private float positionOf(float v) {
    float percentage = max != min ? (v - min) / (max - min) : 0f;
    return trackStart() + percentage * (trackEnd() - trackStart());
  }

  private float valueAt(float x) {
    float width = trackEnd() - trackStart();
    float percentage = width > 0 ? (x - trackStart()) / width : 0f;
    percentage = Math.max(0f, Math.min(1f, percentage));
    float v = min + percentage * (max - min);
    if (steps > 0) {
      float stepSize = (max - min) / steps;
      v = min + Math.round((v - min) / stepSize) * stepSize;
    }
    if (snapValue != null && Math.abs(v - snapValue) < Math.abs(max - min) * SNAP_RANGE) {
      v = snapValue;
    }
    return clampToRange(v);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int desiredHeight = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(
        getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(desiredHeight, heightMeasureSpec)
    );
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.65f;
    canvas.drawLine(trackStart(), centerY, trackEnd(), centerY, trackPaint);

    float neutralX = positionOf(clampToRange(neutralStartPoint));
    float valueX = positionOf(value);
    canvas.drawLine(Math.min(neutralX, valueX), centerY, Math.max(neutralX, valueX), centerY, highlightPaint);
    canvas.drawCircle(valueX, centerY, (isDragging ? 9 : 7) * density, thumbPaint);

    if (isDragging) {
      String label = labelFormatter != null
          ? labelFormatter.invoke(value)
          : String.format(Locale.US, "%.2f", value);
      canvas.drawText(label, valueX, centerY - 14 * density, labelPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        isDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
          listener.onSeekStart(this, value);
        }
        changeFromUser(valueAt(event.getX()));
        return true;
      case MotionEvent.ACTION_MOVE:
        changeFromUser(valueAt(event.getX()));
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        changeFromUser(valueAt(event.getX()));
        isDragging = false;
        invalidate();
        if (listener != null) {
          listener.onSeekFinished(this, value);
        }
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }

  private void changeFromUser(float newValue) {
    if (newValue != value) {
      value = newValue;
      if (listener != null) {
        listener.onSeekChanged(this, value);
      }
    }
    invalidate();
  }
}
