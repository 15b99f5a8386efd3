package ui.handle;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.ColorInt;

import geometry.MultiRect;
import ly.img.android.pesdk.utils.ScaleContext;

/**
 * One element of a selection frame (a corner, an edge, a handle) that is drawn and can be hit by a
 * touch.
 * <p>
 * The element sits at ({@link #getX()}, {@link #getY()}) of its parent's space. Its own space is
 * turned by {@link #rotation()} about that point, and the point lies at the fraction
 * {@link #anchorPoint} of its {@link #length()} x {@link #thickness()} box.
 */
public class SpriteHit {

    /**
     * Where the position lies in the element's box, as fractions of its length and thickness.
     */
    public final float[] anchorPoint = {0f, 0f};

    /**
     * Display density, to turn dp into pixels.
     */
    protected final float density = Resources.getSystem().getDisplayMetrics().density;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float x = 0f;
    private float y = 0f;
    private float width = 0f;
    private float height = 0f;
    private float minWidth = 0f;
    private float minHeight = 0f;
    private float rotation = 0f;
    private float scale = 1f;
    private boolean sizeFixed = false;
    private boolean visible = true;
    @ColorInt
    private int color = defaultColor();
    private Object type = null;

    public SpriteHit() {
        paint.setColor(color);
    }

    /**
     * @return the colour elements get when none is set.
     */
    @ColorInt
    public static int defaultColor() {
        return Color.WHITE;
    }

    /**
     * @return the paint the element draws with; its colour is {@link #fillColor()} while drawing.
     */
    public Paint paint() {
        return paint;
    }

    /**
     * Draws the element in its own space.
     */
    public void draw(Canvas canvas) {
    }

    /**
     * Draws the element into the space of its parent.
     */
    public void render(Canvas canvas) {
        if (!visible) {
            return;
        }
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation());
        canvas.translate(-anchorPoint[0] * length(), -anchorPoint[1] * thickness());
        paint.setColor(fillColor());
        draw(canvas);
        canvas.restore();
    }

    /**
     * Distance of a touch to this element.
     *
     * @param vectorPos the touch in the element's space: its position is the destination position.
     * @return the distance in pixels, 0 when the touch is on the element.
     */
    public float touchDistance(ScaleContext vectorPos) {
        float px = vectorPos.getDestinationX() + anchorPoint[0] * length();
        float py = vectorPos.getDestinationY() + anchorPoint[1] * thickness();
        float dx = Math.max(Math.max(-px, px - length()), 0f);
        float dy = Math.max(Math.max(-py, py - thickness()), 0f);
        return (float) Math.sqrt(dx * dx + dy * dy) * scale();
    }

    /**
     * Maps a point of the parent's space into the element's space (origin at the position).
     */
    void mapToLocal(float[] point) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        matrix.postRotate(-rotation());
        matrix.mapPoints(point);
    }

    /**
     * @return the bounds of the element in the space of its parent. Recycle it after use.
     */
    public MultiRect rect() {
        float[] corners = {0f, 0f, length(), 0f, length(), thickness(), 0f, thickness()};
        Matrix matrix = new Matrix();
        matrix.setTranslate(-anchorPoint[0] * length(), -anchorPoint[1] * thickness());
        matrix.postRotate(rotation());
        matrix.postTranslate(x, y);
        matrix.mapPoints(corners);
        MultiRect rect = MultiRect.obtain(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            rect.union(corners[i], corners[i + 1]);
        }
        return rect;
    }

    /**
     * @return the length of the element's box (along its own x axis).
     */
    protected float length() {
        return getWidth();
    }

    /**
     * @return the thickness of the element's box (along its own y axis).
     */
    protected float thickness() {
        return getHeight();
    }

    @ColorInt
    protected int fillColor() {
        return color;
    }

    public float x() {
        return getX();
    }

    public float y() {
        return getY();
    }

    public float width() {
        return getWidth();
    }

    public float height() {
        return getHeight();
    }

    /**
     * @return the height as set, without what {@link #height()} may add.
     */
    public float baseHeight() {
        return getHeight();
    }

    public float rotation() {
        return rotation;
    }

    public float scale() {
        return scale;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return Math.max(width, minWidth);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return Math.max(height, minHeight);
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isSizeFixed() {
        return sizeFixed;
    }

    public void setSizeFixed(boolean sizeFixed) {
        this.sizeFixed = sizeFixed;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * @return what the owner tagged this element with, or null.
     */
    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
