/*
 * Base for vertical slider views. It lays out a 20dp-wide track centered in the padded view and
 * converts touch heights into a 0..1 value that it hands to the subclass through onValueChanged.
 * drawIndicator paints a prebuilt shadowed bar at a given value. The indicator bitmap is rebuilt
 * on every size change, so drawIndicator draws nothing until the first layout.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.utils.BitmapPool;

import geometry.MultiRect;

public abstract class SliderView extends View {

    protected final RectF viewRect;
    protected final RectF trackRect;
    private final Paint paint = new Paint();
    protected Bitmap indicatorBitmap;
    protected final float density;

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setFilterBitmap(true);
        viewRect = new RectF();
        trackRect = new RectF();
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * The bar is as wide as the padded view, with borderGap margins for the shadow. At density 2
     * and a 100-pixel view, the gap is 6, the drop 4 and the bar height 8, giving a 112 by 28
     * bitmap with the bar at 6..106 by 10..18.
     */
    private void buildTrackBitmap() {
        final float density = this.density;
        final float borderGap = 3f * density;
        final float shadowDrop = 2f * density;
        final float width = viewRect.width();
        final float trackHeight = 4f * density;
        final float bitmapWidth = width + borderGap * 2;
        final float bitmapHeight = trackHeight + (borderGap + shadowDrop) * 2;
        final float offsetY = (bitmapHeight - trackHeight) / 2f;

        final Paint trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.WHITE);
        trackPaint.setShadowLayer(borderGap, 0, shadowDrop, 0x7F000000);

        // This local MultiRect shadows the trackRect field and is returned to its pool after
        // drawing.
        MultiRect trackRect = MultiRect.obtain(borderGap, offsetY, width + borderGap, (trackHeight + bitmapHeight) / 2f);

        indicatorBitmap = BitmapPool.getInstance()
                .getBitmap((int) Math.ceil(bitmapWidth), (int) Math.ceil(bitmapHeight), Bitmap.Config.ARGB_8888);
        indicatorBitmap.eraseColor(0x0);
        Canvas canvas = new Canvas(indicatorBitmap);
        canvas.drawRect(trackRect, trackPaint);

        trackRect.recycle();
    }

    protected void drawIndicator(Canvas canvas, float indicatorValue) {
        if (indicatorBitmap != null) {
            // Centers the bar vertically on the value's height within the track and horizontally
            // on the track; value 0 is the top and 1 the bottom.
            float y = trackRect.top
                    + trackRect.height() * indicatorValue
                    - (float) indicatorBitmap.getHeight() / 2f;
            float x = trackRect.centerX() - indicatorBitmap.getWidth() / 2;
            canvas.drawBitmap(indicatorBitmap, x, y, paint);
        }
    }

    protected abstract void onValueChanged(float value);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect.set(
                getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom());
        float trackWidth = 20f * density;
        // The track is 20dp wide, centered horizontally, and spans the full padded height.
        trackRect.set(
                viewRect.left + (viewRect.width() - trackWidth) / 2f,
                viewRect.top,
                viewRect.right - (viewRect.width() - trackWidth) / 2f,
                viewRect.bottom);

         buildTrackBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventY = event.getY();
        // Only the height matters. The clamped fraction goes to the subclass on every event, and
        // returning true keeps the gesture coming.
        float value = (eventY - trackRect.top) / trackRect.height();

        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }

        onValueChanged(value);
        return true;
    }
}
