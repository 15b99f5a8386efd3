package geometry;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.Rect;

import model.ObjectPool;
import model.Recyclable;

/**
 * A pooled {@link Matrix}.
 * <p>
 * Get one with an {@code obtain} method and hand it back with {@link #recycle()}. A matrix from
 * {@link #permanent()} or {@link #identity()} is kept by its owner and is never pooled.
 */
public class Matrix2 extends Matrix implements Recyclable {

    private static final ObjectPool<Matrix2> POOL = new ObjectPool<>(500, Matrix2::new);

    /**
     * Interpolates the nine matrix values linearly, for animating between two transformations. Each
     * call returns a new permanent matrix.
     */
    public static final TypeEvaluator<Matrix2> EVALUATOR = (fraction, startValue, endValue) -> {
        float[] start = new float[9];
        float[] end = new float[9];
        startValue.getValues(start);
        endValue.getValues(end);
        for (int i = 0; i < 9; i++) {
            start[i] += (end[i] - start[i]) * fraction;
        }
        Matrix2 result = permanent();
        result.setValues(start);
        return result;
    };

    private boolean permanent = false;
    private Recyclable parent = null;

    protected Matrix2() {
        super();
    }

    /**
     * @return an identity matrix from the pool.
     */
    public static Matrix2 obtain() {
        return POOL.acquire();
    }

    /**
     * @return a pooled copy of the matrix, or an identity matrix for null.
     */
    public static Matrix2 obtain(Matrix matrix) {
        Matrix2 result = obtain();
        if (matrix != null) {
            result.set(matrix);
        }
        return result;
    }

    /**
     * @return an identity matrix from the pool attached to the holder, recycled with it.
     */
    public static Matrix2 obtainIn(GlContextHolder holder) {
        Matrix2 result = obtain();
        holder.attach(result);
        return result;
    }

    /**
     * @return a new identity matrix that is never pooled, for fields.
     */
    public static Matrix2 permanent() {
        Matrix2 result = new Matrix2();
        result.permanent = true;
        return result;
    }

    /**
     * @return a new, mutable identity matrix that is never pooled.
     */
    public static Matrix2 identity() {
        return permanent();
    }

    /**
     * @return a pooled copy of this matrix.
     */
    public Matrix2 copy() {
        return obtain(this);
    }

    /**
     * @return a pooled inverse of this matrix; the identity if this matrix cannot be inverted.
     */
    public Matrix2 createInverted() {
        Matrix2 inverted = obtain();
        if (!invert(inverted)) {
            inverted.reset();
        }
        return inverted;
    }

    /**
     * Sets the matrix that maps the four source points onto the four destination points.
     *
     * @param src four x, y pairs
     * @param dst four x, y pairs
     * @return true if such a matrix exists
     */
    public boolean setPolyToPoly(float[] src, float[] dst) {
        return setPolyToPoly(src, 0, dst, 0, 4);
    }

    /**
     * Sets the matrix that scales by {@code scale}, rotates by {@code rotation} degrees and, with
     * {@code flipHorizontal}, mirrors horizontally, all about {@code source}, and then moves
     * {@code source} onto {@code destination}.
     *
     * @param source      x, y
     * @param destination x, y
     */
    public void setTransform(float scale, float rotation, boolean flipHorizontal, float[] source, float[] destination) {
        reset();
        postTranslate(-source[0], -source[1]);
        postScale(flipHorizontal ? -scale : scale, scale);
        postRotate(rotation);
        postTranslate(destination[0], destination[1]);
    }

    /**
     * @return the direction of an angle after this matrix, in degrees.
     */
    public float mapRotation(float degrees) {
        double radians = Math.toRadians(degrees);
        float[] vector = {(float) Math.cos(radians), (float) Math.sin(radians)};
        mapVectors(vector);
        return (float) Math.toDegrees(Math.atan2(vector[1], vector[0]));
    }

    /**
     * @return true if this matrix mirrors (its determinant is negative).
     */
    public boolean isMirrored() {
        float[] values = new float[9];
        getValues(values);
        return values[MSCALE_X] * values[MSCALE_Y] - values[MSKEW_X] * values[MSKEW_Y] < 0;
    }

    /**
     * Maps the rect through this matrix in place.
     *
     * @param boundingBox true: the rect becomes the axis-aligned bounds of its mapped corners
     *                    ({@link #mapRect}). false: its centre is mapped and its width and height are
     *                    scaled by the lengths of the mapped x and y axes, so a rotation does not grow
     *                    it.
     * @return rect
     */
    public MultiRect transformRect(MultiRect rect, boolean boundingBox) {
        if (boundingBox) {
            mapRect(rect);
            return rect;
        }
        float[] center = {rect.centerX(), rect.centerY()};
        mapPoints(center);
        float[] axes = {1f, 0f, 0f, 1f};
        mapVectors(axes);
        float halfWidth = rect.width() * (float) Math.hypot(axes[0], axes[1]) / 2f;
        float halfHeight = rect.height() * (float) Math.hypot(axes[2], axes[3]) / 2f;
        rect.set(center[0] - halfWidth, center[1] - halfHeight, center[0] + halfWidth, center[1] + halfHeight);
        return rect;
    }

    /**
     * Scales the rect about its centre, keeping its aspect, to the largest size at which the rect
     * mapped through this matrix still lies inside the image rect: the room the image leaves for it.
     * The rect itself stays unmapped.
     *
     * @param shrinkOnly true: a rect that fits already keeps its size
     * @return rect
     */
    public MultiRect mapRectToImage(MultiRect rect, Rect imageRect, boolean shrinkOnly) {
        float[] center = {rect.centerX(), rect.centerY()};
        mapPoints(center);
        float halfWidth = rect.width() / 2f;
        float halfHeight = rect.height() / 2f;
        float[] corners = {-halfWidth, -halfHeight, halfWidth, -halfHeight, halfWidth, halfHeight, -halfWidth, halfHeight};
        mapVectors(corners);
        double factor = shrinkOnly ? 1.0 : Double.MAX_VALUE;
        for (int i = 0; i < corners.length; i += 2) {
            factor = Math.min(factor, limit(corners[i], center[0], imageRect.left, imageRect.right));
            factor = Math.min(factor, limit(corners[i + 1], center[1], imageRect.top, imageRect.bottom));
        }
        factor = Math.max(factor, 0.0);
        if (factor == Double.MAX_VALUE) {
            return rect;
        }
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        rect.set(
            (float) (centerX - halfWidth * factor), (float) (centerY - halfHeight * factor),
            (float) (centerX + halfWidth * factor), (float) (centerY + halfHeight * factor)
        );
        return rect;
    }

    /** The largest factor f with min <= center + f * offset <= max. */
    private static double limit(float offset, float center, float min, float max) {
        if (offset > 0) {
            return (max - center) / offset;
        } else if (offset < 0) {
            return (min - center) / offset;
        }
        return Double.MAX_VALUE;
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
     * Sets the identity (see {@link Matrix#reset()}) and forgets the parent.
     */
    @Override
    public void reset() {
        super.reset();
        parent = null;
    }

    /**
     * Hands the matrix back to the pool. A permanent matrix is not pooled.
     */
    @Override
    public void recycle() {
        if (!permanent) {
            POOL.release(this);
        }
    }
}
