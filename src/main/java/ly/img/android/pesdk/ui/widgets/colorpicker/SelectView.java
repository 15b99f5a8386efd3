/*
 * Draws a saturation/value picker for one hue. A white-to-hue gradient runs across the width, and
 * a transparent-to-black gradient down the height is drawn over it. A ring bitmap marks the chosen
 * point. onSizeChanged must run first, because it sets the drawing rectangles, builds the ring and
 * creates the shaders that onDraw uses. Touches and setColor store saturation as the x fraction
 * and valueOffset as the y fraction, where value is 1 minus it. getColorSelection turns these and
 * hue into an ARGB color for the listener, and setHue rebuilds the shaders because both gradients
 * depend on hue.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.utils.BitmapPool;
import ly.img.android.pesdk.utils.ThreadUtils;

import geometry.MultiRect;

public class SelectView extends View {

    /**
     * Ring marker centered on the selection; it is null until the first size change, and
     * drawSelector skips drawing while it is null.
     */
    protected Bitmap selectorBitmap;
    private float hue = 0f;
    private float saturation = 0f;
    /**
     * Fraction of the height measured from the top, 0 to 1; the HSV value is 1 minus this, so the
     * top edge is full brightness and the bottom is black.
     */
    private float valueOffset = 0f;
    private final RectF viewRect = new RectF();
    private final Paint paint = new Paint();
    private final RectF gradientRect = new RectF();
    private Shader horizontalShader;
    private Shader verticalShader;
    private final float density;
    private OnColorChangeListener listener;

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Builds both shaders from the current hue and viewRect, so it must run after viewRect is set
     * and again whenever hue changes. The vertical gradient starts fully transparent and ends
     * opaque black, so when drawn over the horizontal one it darkens toward the bottom.
     */
    private void updateGradients() {
        int[] edges = {Color.HSVToColor(0x00, new float[] {hue, 1.0f, 1.0f}),
                Color.HSVToColor(0xFF, new float[] {hue, 1.0f, 0.0f})};
        int[] edges2 = {Color.HSVToColor(0xFF, new float[] {hue, 0.0f, 1.0f}),
                Color.HSVToColor(0xFF, new float[] {hue, 1.0f, 1.0f})};
        horizontalShader = new LinearGradient(viewRect.left, 0, viewRect.right, 0, edges2, new float[]{0, 1},
                Shader.TileMode.CLAMP);
        verticalShader = new LinearGradient(0, viewRect.top, 0, viewRect.bottom, edges, new float[]{0, 1},
                Shader.TileMode.CLAMP);
    }

    private void notifyListener(boolean update) {
        if (listener != null && update) {
            listener.onColorChanged(getColorSelection());
        }
    }

    /**
     * Draws a white ring with a drop shadow into a pooled bitmap. At density 2 the blur is 6, the
     * offset 4 and the half-width 18, so the bitmap is 48 by 56 and the oval spans 6..42 by
     * 10..46, a 36-pixel circle centered in the bitmap; the margins leave room for the blur and
     * the 4-pixel downward shadow.
     */
    private void buildSelectorBitmap() {
        final float density = this.density;
        final float strokeBlur = 3f * density;
        final float strokeOffset = 2f * density;
        final float strokeWidth = 9f * density;
        float width = (strokeWidth + strokeBlur) * 2f;
        float height = (strokeOffset * 2f) + width;

        final Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(strokeOffset);
        strokePaint.setShadowLayer(strokeBlur, 0, strokeOffset, 0x7F000000);

        final float radius = height / 2f;
        MultiRect rect = MultiRect.obtain(
                strokeBlur, radius - strokeWidth,
                width - strokeBlur, radius + strokeWidth);

        selectorBitmap = BitmapPool.getInstance()
                .getBitmap((int) Math.ceil(width), (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
        selectorBitmap.eraseColor(0x0);
        Canvas canvas = new Canvas(selectorBitmap);
        canvas.drawOval(rect, strokePaint);

        rect.recycle();
    }

    protected void drawSelector(Canvas canvas, float saturation, float valueOffset) {
        if (selectorBitmap != null) {
            // Centers the bitmap on the selected point: saturation 0.5 on a 200-wide rect starting
            // at 0, with a 48-wide bitmap, gives x = 100 - 24 = 76.
            float x = gradientRect.left
                    + gradientRect.width() * saturation
                    - (float) selectorBitmap.getWidth() / 2f;
            float y = gradientRect.top
                    + gradientRect.height() * valueOffset
                    - (float) selectorBitmap.getHeight() / 2f;
            canvas.drawBitmap(selectorBitmap, x, y, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The darkening vertical gradient must be drawn after the hue gradient so that it lies on
        // top.
        paint.setShader(horizontalShader);
        canvas.drawRoundRect(gradientRect, 2f * density, 2f * density, paint);
        paint.setShader(verticalShader);
        canvas.drawRoundRect(gradientRect, 2f * density, 2f * density, paint);

        drawSelector(canvas, saturation, valueOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient area is the view minus its padding.
        viewRect.set(
                getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom());
        gradientRect.set(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);

        buildSelectorBitmap();
        updateGradients();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        // Maps the touch to fractions of the gradient area and clamps them to 0..1, so dragging
        // outside the area still moves the ring along the edge. Every action type is handled
        // alike, and returning true keeps the gesture coming to this view.
        float saturation = (eventX - gradientRect.left) / gradientRect.width();
        float valueOffset = (eventY - gradientRect.top) / gradientRect.height();

        if (saturation < 0) {
            saturation = 0;
        } else if (saturation > 1) {
            saturation = 1;
        }

        if (valueOffset < 0) {
            valueOffset = 0;
        } else if (valueOffset > 1) {
            valueOffset = 1;
        }

        setSelection(saturation, valueOffset);
        return true;
    }

    protected void setSelection(float saturation, float valueOffset) {
        this.saturation = saturation;
        this.valueOffset = valueOffset;
        // Always notifies, unlike setHue. It then redraws directly on the UI thread, or posts the
        // redraw when called from any other thread.
        notifyListener(true);
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setHue(float hue, boolean update) {
        this.hue = hue;
        updateGradients();
        // The listener hears of the hue change only when update is true.
        notifyListener(update);
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    protected int getColorSelection() {
        // For example, hue 120, saturation 0.5 and valueOffset 0.25 give HSV (120, 0.5, 0.75).
        return Color.HSVToColor(new float[] {hue, saturation, 1.0f - valueOffset});
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The fields are set before setHue so that its redraw uses them. setHue is called with
        // update false, so setting the color this way never reaches the listener. Pure red gives
        // hue 0, saturation 1 and valueOffset 0.
        saturation = hsv[1];
        valueOffset = 1 - hsv[2];
        setHue(hsv[0], false);
    }

    public void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }
}
