package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A ruler slider: a scale with a mark for every unit moves under a fixed centre line, and dragging
 * it sideways changes the value between {@link #getMin()} and {@link #getMax()}. The value is shown
 * above the centre line.
 */
public class AdjustSlider extends View {

  /**
   * Receives the value changes of the slider.
   */
  public interface ChangeListener {
    /**
     * @param value    the new value
     * @param fromUser true when the user dragged the slider, false when it was set in code
     */
    void onSliderChanged(AdjustSlider adjustSlider, float value, boolean fromUser);
  }

  /**
   * Distance between two unit marks in dp.
   */
  private static final float UNIT_SPACING_DP = 8f;

  private float min = -45f;
  private float max = 45f;
  private float value = 0f;

  private ChangeListener changeListener;
  private float lastTouchX;

  private final float density;
  private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public AdjustSlider(Context context) {
    this(context, null);
  }

  public AdjustSlider(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdjustSlider(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    density = context.getResources().getDisplayMetrics().density;
    markPaint.setColor(Color.argb(128, 255, 255, 255));
    markPaint.setStrokeWidth(1 * density);
    centerPaint.setColor(Color.WHITE);
    centerPaint.setStrokeWidth(2 * density);
    labelPaint.setColor(Color.WHITE);
    labelPaint.setTextSize(12 * density);
    labelPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setChangeListener(ChangeListener changeListener) {
    this.changeListener = changeListener;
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

  public float getValue() {
    return value;
  }

  /**
   * Sets the value, kept within min..max, and reports it with fromUser false.
   */
  public void setValue(float value) {
    changeValue(value, false);
  }

  private void changeValue(float newValue, boolean fromUser) {
    float clamped = Math.max(Math.min(min, max), Math.min(Math.max(min, max), newValue));
    if (clamped != value) {
      value = clamped;
      if (changeListener != null) {
        changeListener.onSliderChanged(this, value, fromUser);
      }
    }
    invalidate();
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
    float spacing = UNIT_SPACING_DP * density;
    float centerX = getWidth() / 2f;
    float bottom = getHeight() - getPaddingBottom();
    float top = getPaddingTop() + 18 * density;

    for (int unit = (int) Math.ceil(Math.min(min, max)); unit <= Math.max(min, max); unit++) {
      float x = centerX + (unit - value) * spacing;
      if (x < getPaddingLeft() || x > getWidth() - getPaddingRight()) {
        continue;
      }
      float markTop = unit % 5 == 0 ? top : top + (bottom - top) / 2f;
      canvas.drawLine(x, markTop, x, bottom, markPaint);
    }
    canvas.drawLine(centerX, top - 4 * density, centerX, bottom, centerPaint);
    canvas.drawText(String.format(Locale.US, "%d°", Math.round(value)), centerX, top - 6 * density, labelPaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = event.getX();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
      case MotionEvent.ACTION_MOVE:
        // Dragging the scale to the left moves higher values under the centre line.
        float dx = event.getX() - lastTouchX;
        lastTouchX = event.getX();
        changeValue(value - dx / (UNIT_SPACING_DP * density), true);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }
}
