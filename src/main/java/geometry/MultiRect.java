package geometry;

import android.graphics.Rect;
import android.graphics.RectF;

import crop.CropEdge;

import model.ObjectPool;
import model.Recyclable;

/**
 * A pooled {@link RectF}.
 * <p>
 * Get one with an {@code obtain} method and hand it back with {@link #recycle()}. A rect from
 * {@link #permanent()} is kept by its owner and is never pooled.
 */
public class MultiRect extends RectF implements Recyclable {

    private static final ObjectPool<MultiRect> POOL = new ObjectPool<>(1000, MultiRect::new);

    private boolean permanent = false;
    private Recyclable parent = null;

    protected MultiRect() {
        super();
    }

    /**
     * @return an empty rect from the pool.
     */
    public static MultiRect obtain() {
        return POOL.acquire();
    }

    /**
     * @return a pooled copy of the given rect.
     */
    public static MultiRect obtain(RectF rect) {
        MultiRect result = obtain();
        result.set(rect);
        return result;
    }

    /**
     * @return a pooled copy of the given rect.
     */
    public static MultiRect obtain(Rect rect) {
        MultiRect result = obtain();
        result.set(rect);
        return result;
    }

    /**
     * @return a pooled rect with the given sides.
     */
    public static MultiRect obtain(float left, float top, float right, float bottom) {
        MultiRect result = obtain();
        result.set(left, top, right, bottom);
        return result;
    }

    /**
     * @return a pooled rect with the given sides.
     */
    public static MultiRect obtain(int left, int top, int right, int bottom) {
        return obtain((float) left, (float) top, (float) right, (float) bottom);
    }

    /**
     * @return an empty (0, 0, 0, 0) rect from the pool.
     */
    public static MultiRect obtainEmpty() {
        return obtain();
    }

    /**
     * @return a pooled rect at the origin with the size {@code width * scaleX} x {@code height * scaleY}.
     */
    public static MultiRect obtainAt(double width, double height, double scaleX, double scaleY) {
        return obtain(0f, 0f, (float) (width * scaleX), (float) (height * scaleY));
    }

    /**
     * @return an empty pooled rect attached to the holder, recycled with it.
     */
    public static MultiRect obtainIn(GlContextHolder holder) {
        MultiRect result = obtain();
        holder.attach(result);
        return result;
    }

    /**
     * @return a pooled copy of the rect attached to the holder, recycled with it.
     */
    public static MultiRect obtainIn(GlContextHolder holder, RectF rect) {
        MultiRect result = obtain(rect);
        holder.attach(result);
        return result;
    }

    /**
     * @return a new empty rect that is never pooled, for fields.
     */
    public static MultiRect permanent() {
        MultiRect result = new MultiRect();
        result.permanent = true;
        return result;
    }

    /**
     * @return a new rect with the given sides that is never pooled, for fields.
     */
    public static MultiRect permanent(float left, float top, float right, float bottom) {
        MultiRect result = permanent();
        result.set(left, top, right, bottom);
        return result;
    }

    /**
     * A pooled rect of the aspect of {@code width x height}, as large as fits into
     * {@code contextWidth x contextHeight}, centred in it.
     */
    public static MultiRect generateCenteredRect(double width, double height, double contextWidth, double contextHeight) {
        return generateCenteredRect(obtain(), width, height, contextWidth, contextHeight, false);
    }

    /**
     * Sets {@code out} to a rect of the aspect of {@code width x height}, centred in a context rect
     * {@code (0, 0, contextWidth, contextHeight)}.
     *
     * @param fill false: the largest such rect inside the context (fit); true: the smallest that
     *             covers the context (centre crop).
     * @return out
     */
    public static MultiRect generateCenteredRect(MultiRect out, double width, double height, double contextWidth, double contextHeight, boolean fill) {
        double scaleX = contextWidth / width;
        double scaleY = contextHeight / height;
        double scale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        if (Double.isNaN(scale) || Double.isInfinite(scale)) {
            scale = 0.0;
        }
        double resultWidth = width * scale;
        double resultHeight = height * scale;
        double left = (contextWidth - resultWidth) / 2.0;
        double top = (contextHeight - resultHeight) / 2.0;
        out.set((float) left, (float) top, (float) (left + resultWidth), (float) (top + resultHeight));
        return out;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getMinX() {
        return Math.min(left, right);
    }

    public float getMaxX() {
        return Math.max(left, right);
    }

    public float getMinY() {
        return Math.min(top, bottom);
    }

    public float getMaxY() {
        return Math.max(top, bottom);
    }

    public float getWidth() {
        return width();
    }

    /**
     * Sets the width; the left side stays.
     */
    public void setWidth(float width) {
        right = left + width;
    }

    public float getHeight() {
        return height();
    }

    /**
     * Sets the height; the top side stays.
     */
    public void setHeight(float height) {
        bottom = top + height;
    }

    /**
     * @return width / height.
     */
    public float getAspectRatio() {
        return width() / height();
    }

    /**
     * @return the length of the diagonal.
     */
    public double diagonal() {
        return Math.hypot(width(), height());
    }

    /**
     * Moves the rect, keeping its size, so that its centre is at (x, y).
     *
     * @return this
     */
    public MultiRect setCenter(float x, float y) {
        offset(x - centerX(), y - centerY());
        return this;
    }

    /**
     * @return the position of the corner as a new x, y pair
     */
    public float[] getPoint(CropEdge edge) {
        return new float[]{edge.isLeft() ? left : right, edge.isTop() ? top : bottom};
    }

    /**
     * Moves the corner to (x, y); the opposite corner stays.
     */
    public void setPoint(CropEdge edge, float x, float y) {
        if (edge.isLeft()) {
            left = x;
        } else {
            right = x;
        }
        if (edge.isTop()) {
            top = y;
        } else {
            bottom = y;
        }
    }

    /**
     * Moves the corner to the x, y pair.
     */
    public void setPoint(CropEdge edge, float[] point) {
        setPoint(edge, point[0], point[1]);
    }

    /**
     * Cuts off the parts of the rect outside the given rect. A rect that does not overlap it stays
     * as it is.
     *
     * @return this
     */
    public MultiRect clipTo(Rect rect) {
        intersect(rect.left, rect.top, rect.right, rect.bottom);
        return this;
    }

    /**
     * Scales all sides by the factor, about the origin (0, 0). Centre the rect on the origin first to
     * scale it about its centre.
     */
    @Override
    public void scale(float scale) {
        left *= scale;
        top *= scale;
        right *= scale;
        bottom *= scale;
    }

    /**
     * Grows the rect by the margin on every side (shrinks it for a negative margin).
     *
     * @return this
     */
    public MultiRect addMargin(float margin) {
        return addMargin(margin, margin, margin, margin);
    }

    /**
     * Grows the rect by the horizontal margin left and right and the vertical margin top and bottom.
     *
     * @return this
     */
    public MultiRect addMargin(float horizontal, float vertical) {
        return addMargin(horizontal, vertical, horizontal, vertical);
    }

    /**
     * Grows the rect by a margin on each side.
     *
     * @return this
     */
    public MultiRect addMargin(float left, float top, float right, float bottom) {
        this.left -= left;
        this.top -= top;
        this.right += right;
        this.bottom += bottom;
        return this;
    }

    /**
     * Swaps the sides where needed so that left &lt;= right and top &lt;= bottom.
     *
     * @return this
     */
    public MultiRect normalize() {
        sort();
        return this;
    }

    /**
     * Swaps top and bottom (for example between a y-down and a y-up space).
     *
     * @return this
     */
    public MultiRect flipVertical() {
        float oldTop = top;
        top = bottom;
        bottom = oldTop;
        return this;
    }

    /**
     * Sets the width to {@code height * aspect}, keeping the centre.
     *
     * @param aspect width / height
     */
    public void setAspectWidth(double aspect) {
        float centerX = centerX();
        float halfWidth = (float) (height() * aspect / 2.0);
        left = centerX - halfWidth;
        right = centerX + halfWidth;
    }

    /**
     * Sets the height to {@code width / aspect}, keeping the centre.
     *
     * @param aspect width / height
     */
    public void setAspectHeight(double aspect) {
        float centerY = centerY();
        float halfHeight = (float) (width() / aspect / 2.0);
        top = centerY - halfHeight;
        bottom = centerY + halfHeight;
    }

    /**
     * Writes the four corners as x, y pairs in triangle-strip order: left-bottom, left-top,
     * right-bottom, right-top.
     *
     * @param points an array with at least 8 slots
     * @return points
     */
    public float[] getPoints(float[] points) {
        points[0] = left;
        points[1] = bottom;
        points[2] = left;
        points[3] = top;
        points[4] = right;
        points[5] = bottom;
        points[6] = right;
        points[7] = top;
        return points;
    }

    /**
     * Maps x, y pairs in place from the unit square -1..1 into this rect: -1 is the left (top) side, 1
     * the right (bottom) side.
     *
     * @return points
     */
    public float[] mapPoints(float[] points) {
        float halfWidth = width() / 2f;
        float halfHeight = height() / 2f;
        float centerX = centerX();
        float centerY = centerY();
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] = centerX + points[i] * halfWidth;
            points[i + 1] = centerY + points[i + 1] * halfHeight;
        }
        return points;
    }

    /**
     * @return a new {@link Rect} with the sides rounded to the nearest integer.
     */
    public Rect toRect() {
        Rect rect = new Rect();
        round(rect);
        return rect;
    }

    /**
     * @return a pooled {@link Rect} (see {@link Rects}) that contains this rect.
     */
    public Rect obtainRoundOut() {
        Rect rect = Rects.obtain();
        roundOut(rect);
        return rect;
    }

    @Override
    public Recyclable getParent() {
        return parent;
    }

    @Override
    public void setParent(Recyclable parent) {
        this.parent = parent;
    }

    /**
     * Sets the rect to (0, 0, 0, 0).
     */
    @Override
    public void reset() {
        setEmpty();
        parent = null;
    }

    /**
     * Hands the rect back to the pool. A permanent rect is not pooled.
     */
    @Override
    public void recycle() {
        if (!permanent) {
            POOL.release(this);
        }
    }
}
