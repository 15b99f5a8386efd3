package ui.handle;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

import geometry.Matrix2;
import ly.img.android.pesdk.utils.ScaleContext;

/**
 * A selection frame: a group of {@link SpriteHit} elements laid out in a box of the frame's size,
 * drawn and hit-tested on the screen.
 * <p>
 * The frame's centre is given in image pixels and mapped to the screen by the transformation; the
 * rotation is turned by it as well; the size is in screen pixels.
 */
public class SpriteTouchHandler extends SpriteHit {

    /**
     * Touches farther than this (in dp) from every element hit nothing.
     */
    private static final float HIT_DISTANCE = 24f;

    private final List<SpriteHit> children = new ArrayList<>();
    private final Matrix2 transformation = Matrix2.permanent();
    private float centerX = 0f;
    private float centerY = 0f;

    /**
     * @return the list the children of this frame are kept in.
     */
    protected List<SpriteHit> container() {
        return children;
    }

    protected <T extends SpriteHit> T addChild(T child, List<SpriteHit> container) {
        container.add(child);
        return child;
    }

    protected <T extends SpriteHit> List<T> addChildren(List<T> newChildren, List<SpriteHit> container) {
        container.addAll(newChildren);
        return newChildren;
    }

    /**
     * Places the children in a box of the given size, with the origin at its top left.
     */
    protected void layoutChildren(float width, float height) {
    }

    /**
     * Sets the transformation from the image to the screen.
     */
    public void setTransformation(Matrix matrix) {
        if (matrix != null) {
            transformation.set(matrix);
        } else {
            transformation.reset();
        }
    }

    /**
     * Sets the centre of the frame, in image pixels.
     */
    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Sets the size of the frame in screen pixels (at least its minimum size) and lays the
     * children out.
     */
    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
        layoutChildren(getWidth(), getHeight());
    }

    /**
     * @return the transformation from the frame's box to the screen.
     */
    private Matrix boxToScreen() {
        float[] center = {centerX, centerY};
        transformation.mapPoints(center);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-anchorPoint[0] * getWidth(), -anchorPoint[1] * getHeight());
        matrix.postRotate(transformation.mapRotation(getRotation()));
        matrix.postTranslate(center[0], center[1]);
        return matrix;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        canvas.save();
        canvas.concat(boxToScreen());
        for (SpriteHit child : children) {
            child.render(canvas);
        }
        canvas.restore();
    }

    /**
     * @param screenPosition a touch position on the screen (x, y)
     * @return the nearest element within reach of the touch, or null.
     */
    public SpriteHit getSpriteHit(float[] screenPosition) {
        Matrix screenToBox = new Matrix();
        boxToScreen().invert(screenToBox);
        float[] boxPoint = {screenPosition[0], screenPosition[1]};
        screenToBox.mapPoints(boxPoint);

        SpriteHit nearest = null;
        float nearestDistance = HIT_DISTANCE * density;
        ScaleContext vector = ScaleContext.obtain();
        for (SpriteHit child : children) {
            if (!child.isVisible()) {
                continue;
            }
            float[] local = {boxPoint[0], boxPoint[1]};
            child.mapToLocal(local);
            vector.setPosition(local[0], local[1]);
            float distance = child.touchDistance(vector);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        vector.recycle();
        return nearest;
    }

    /**
     * @return a pooled context that maps the frame's box (its source position, 1 x 1 reference) to
     * the screen. Recycle it after use.
     */
    public ScaleContext obtainMoveScaleContext() {
        ScaleContext context = ScaleContext.obtain();
        context.setTransformation(boxToScreen(), 1, 1);
        return context;
    }
}
