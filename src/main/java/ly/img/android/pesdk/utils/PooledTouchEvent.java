package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import geometry.Matrix2;
import geometry.MultiRect;
import model.Recyclable;

/**
 * Pooled object to get and recycle touch events.
 * <p>
 * This object maps the points of a {@link MotionEvent} with a transformation
 * and collects and calculates the multi touch changes over pointers and different events.
 * <p>
 * To get an instance of this object use {@link #obtain(MotionEvent)}. Instances are reused from the pool
 * if they are not in use anymore.
 * <p>
 * To free this object call {@link #recycle()} to insert the object back into the pool.
 */
public class PooledTouchEvent implements Recyclable {

    /**
     * Fixed pool of six instances. When all slots are full, a recycled instance is not kept.
     */
    private static final PooledTouchEvent[] POOL;
    private static final Matrix identityMatrix;
    /**
     * These are shared by all instances. The single history follows transformed events, and the
     * multi history follows the identity-mapped primary events.
     */
    private static final TouchHistory multiTouchHistory;
    private static final TouchHistory singleTouchHistory;
    private static long lastEventTime = 0;
    /**
     * Tap state is static and shared by every instance. Only primary (multi-touch) instances set
     * tapCandidate and tapDetected.
     */
    private static boolean tapCandidate = false;
    private static boolean pendingTap = false;
    private static boolean tapDetected = false;

    static {
        POOL = new PooledTouchEvent[6];
        identityMatrix = new Matrix();
        singleTouchHistory = new TouchHistory();
        multiTouchHistory = new TouchHistory();
    }

    private MotionEvent event;
    private Matrix2 transform;
    private boolean recycled;
    private boolean multiTouch = false;
    /**
     * For a normal event, this is a second pooled instance on the same MotionEvent with the
     * identity matrix. For that primary instance, it is the instance itself.
     */
    private PooledTouchEvent primaryEvent;
    /**
     * Stored in raw event coordinates; see setOverridePoint.
     */
    private float[] overridePoint;
    private boolean historyCaptured;

    private Recyclable nextInPool = null;

    /**
     * To smoothly animate size and transformation changes
     *
     * @param values       Array size should be the same size
     * @param smoothValues Array used to store the return values
     * @return Smooth values
     */
    private static float[] smoothValues(float[] values, float[] smoothValues) {
        // Smooth out sharp changes.
        float SMOOTH_WEIGHT = 0.1f;

        float[] used = smoothValues;
        // On the first call, or after a length change, values itself is returned unsmoothed and
        // becomes the stored state.
        if (used == null || used.length != values.length) {
            used = values;
        } else {
            for (int i = 0; i < values.length; i++) {
                // Moves 10% toward the new value, in place. For example, stored 10 and new 20 give
                // 11.
                used[i] += (values[i] - used[i]) * SMOOTH_WEIGHT;
            }
        }
        return used;
    }

    /**
     * Get an instance of this object with a {@link MotionEvent}.
     *
     * @param event
     *         The incoming event from a method like <code>onTouch</code>.
     * @return A new {@link MotionEvent}-like object with independent information.
     */
    public static PooledTouchEvent obtain(MotionEvent event) {
        return obtain(event, identityMatrix);
    }

    /**
     * Get an instance of this object with a {@link MotionEvent} and transform this event with a {@link Matrix}.
     *
     * @param event
     *         The incoming event from a method like <code>onTouch</code>.
     * @param transform
     *         A matrix to transform all points from the internal touch events.
     * @return A new {@link PooledTouchEvent}-like object with independent information.
     */
    public static PooledTouchEvent obtain(MotionEvent event, /*NotNull*/ Matrix transform) {
        return obtainInternal(event, transform, false);
    }

    private static PooledTouchEvent obtainInternal(MotionEvent event, Matrix transform, boolean multiTouch) {
        // POOL is the lock both for taking instances out and for returning them.
        synchronized (POOL) {
            for (int i = 0; i < POOL.length; i++) {
                PooledTouchEvent pooledEvent = POOL[i];
                if (pooledEvent != null) {
                    POOL[i] = null;
                    if (pooledEvent.recycled) {
                        pooledEvent.init(event, transform, multiTouch);
                        return pooledEvent;
                    }
                }
            }
        }

        // No object is in the pool to recycle so create a new one.
        return new PooledTouchEvent(event, transform, multiTouch);
    }

    private PooledTouchEvent(MotionEvent event, Matrix transform, boolean multiTouch) {
        init(event, transform, multiTouch);
    }

    private void storeHistory() {
        TouchHistory touchHistory = multiTouch ? multiTouchHistory : singleTouchHistory;
        if (multiTouch) {
            TouchHistory.smoothedMulti = null;
        } else {
            TouchHistory.smoothedSingle = null;
        }
        touchHistory.capture(this);
        historyCaptured = true;
    }

    private void init(MotionEvent event, Matrix transform, boolean multiTouch) {
        recycled = false;
        historyCaptured = false;
        overridePoint = null;
        this.multiTouch = multiTouch;
        if (multiTouch) {
            primaryEvent = this;
        } else {
            // Obtained before the tap logic below, so the primary's tap state and history update
            // first. It uses identity, so its history stays in view coordinates.
            primaryEvent = PooledTouchEvent.obtainInternal(event, identityMatrix, true);
        }
        this.event = event;
        // The Matrix2 is kept across pool reuse and only overwritten.
        if (this.transform == null) {
            this.transform = Matrix2.obtain();
        }
        this.transform.set(transform);

        // Taken before storeHistory below, so it compares against the earlier capture. It is
        // recycled right after the switch.
        TransformDiff diff = getTransformDiff();
        // Milliseconds since the last ACTION_DOWN.
        long eventTime = System.currentTimeMillis() - lastEventTime;

        // A tap has to be released within 200 ms and move less than 15 px.
        switch (this.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Only the primary decides. A quick, short release marks a candidate, and
                // pendingTap records whether a tap was already detected.
                if (multiTouch && eventTime < 200 && diff.distanceDiff < 15 && Math.hypot(diff.xDiff, diff.yDiff) < 15) {
                    tapCandidate = true;
                    pendingTap = tapDetected;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (multiTouch) {
                    // A tap is detected on the next press when the previous release was a
                    // candidate, no tap was pending, and this press comes within 200 ms of the
                    // last one.
                    tapDetected = tapCandidate && !pendingTap && eventTime < 200 && diff.distanceDiff < 15;
                }
                tapCandidate = false;
                pendingTap = false;

                // Each press restarts the history and the tap timer.
                storeHistory();
                lastEventTime = System.currentTimeMillis();
                break;
        }
        diff.recycle();

        // With other than one pointer, the timer is zeroed. eventTime then becomes the full clock
        // value, so no tap can match.
        if (getPointerCount() != 1) {
            lastEventTime = 0;
        }

        // Re-capture when fingers are added or removed, so centers and distances are not compared
        // across different pointer counts. This is skipped on release.
        if ((multiTouch ? multiTouchHistory : singleTouchHistory).getPointerCount() != getPointerCount() && !isActionUp()) {
            storeHistory();
        }
    }

    /**
     * Returns a transformed point of the given pointer ID.
     *
     * @param pointerIndex
     *         The pointer index to get the point.
     * @return The point from the mapped event to the index.
     */
    public float[] getPointAt(int pointerIndex) {
        float[] point = new float[2];
        return getPointAt(pointerIndex, point);
    }

    /**
     * Returns a transformed point of the given pointer ID.
     *
     * @param pointerIndex
     *         The pointer index to get the point.
     * @param outPoint
     *         Outcoming point that has the size of 2.
     * @return The point from the mapped event to the index.
     */
    public float[] getPointAt(int pointerIndex, float[] outPoint) {
        // outPoint needs at least two slots. It is overwritten and returned.
        outPoint[0] = event.getX(pointerIndex);
        outPoint[1] = event.getY(pointerIndex);
        transform.mapPoints(outPoint);
        return outPoint;
    }

    /**
     * Returns the primary pooled touch event that represent the point of the view.
     * If this pool touch event is a primary everything is the same.
     *
     * @return The primary event to this object or this event if is already a primary event.
     */
    public PooledTouchEvent getPrimary() {
        return primaryEvent;
    }

    /**
     * Get the candidate state for a tap.
     *
     * @return True if this event could be a tap or false if not.
     */
    public boolean isTapCandidate() {
        if (multiTouch) {
            return tapCandidate;
        } else {
            return primaryEvent.isTapCandidate();
        }
    }

    /**
     * Get the pending state for a tap.
     *
     * @return True if the event is in a pending state, otherwise false.
     */
    public boolean isPendingTap() {
        return pendingTap;
    }

    /**
     * @return True if this event has an overridden point, otherwise false.
     * @see #overridePoint
     */
    public boolean hasOverridePoint() {
        return overridePoint != null;
    }

    /**
     * Replaces the second pointer by the given transformed point.
     *
     * @param x
     *         The x coordinate in transformed space.
     * @param y
     *         The y coordinate in transformed space.
     */
    public void setOverridePoint(float x, float y) {
        // Inverted into raw event space because capture reads raw event coordinates.
        overridePoint = new float[]{x, y};
        Matrix2 inverted = transform.createInverted();
        inverted.mapPoints(overridePoint);
        inverted.recycle();
        // Only an already captured history is refreshed, so that it includes the override point.
        if (isHistoryCaptured()) {
            storeHistory();
        }
    }

    /**
     * @return True if history event was successfully captured, otherwise false.
     */
    public boolean isHistoryCaptured() {
        return historyCaptured;
    }

    /**
     * Returns the action code of the {@link MotionEvent}.
     *
     * @return The masked MotionEvent action.
     */
    public int getActionMasked() {
        // ACTION_MASK drops the pointer index bits, so ACTION_POINTER_UP stays distinct from
        // ACTION_UP.
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    /**
     * Get the current location of this event.
     *
     * @param dst
     *         Out float array to store the values.
     * @return The given array.
     */
    public float[] getCurrentPoint(float[] dst) {
        // dst needs at least two slots. The diff is recycled after copying.
        TransformDiff diff = getTransformDiff();
        diff.copyCurrentPoint(dst);
        diff.recycle();
        return dst;
    }

    /**
     * Returns {@code true} if the point identified by the pointerId is inside the given {@link MultiRect}.
     */
    public boolean isPointerInside(int pointerId, /*NotNull*/ MultiRect insideBox, /*MayNull*/ Matrix2 matrix) {

        ScaleContext scaleContext = ScaleContext.obtain();
        try {
            scaleContext.setTransformation(matrix, 1, 1);
            scaleContext.set(event.getX(pointerId), event.getY(pointerId), 0, 0);

            return insideBox.contains((float) scaleContext.getX(), (float) scaleContext.getY());
        } finally {
            // Returned to its pool even if contains throws.
            scaleContext.recycle();
        }
    }

    /**
     * Returns {@code true} if this {@link PooledTouchEvent} is located inside the given {@link MultiRect}.
     *
     * @param insideBox
     *         The area to test if this PooledTouchEvent is inside.
     * @return True if this event is inside the given {@link MultiRect}, otherwise false.
     */
    public boolean isInside(/*NotNull*/ MultiRect insideBox) {
        // Uses pointer 0 with no extra matrix.
        return isPointerInside(0, insideBox, null);
    }


    /**
     * Get the primary pointer count of this event.
     *
     * @return The count of pointers of this event.
     */
    public int getPointerCount() {
        return event.getPointerCount();
    }

    /**
     * Returns {@code true} if the primary pointer of this {@link PooledTouchEvent} is released.
     *
     * @return {@code True} if the {@link MotionEvent} action is MotionEvent.ACTION_UP, otherwise false.
     */
    public boolean isActionUp() {
        return getActionMasked() == MotionEvent.ACTION_UP;
    }

    /**
     * Get the diff of the last event.
     *
     * @return The diff between the last event and this one.
     */
    public TransformDiff getTransformDiff() {
        // Each call advances the history and returns a pooled TransformDiff that the caller must
        // recycle.
        return (multiTouch ? multiTouchHistory : singleTouchHistory).computeDiff(this);
    }


    @Override
    public void setNextInPool(/*MayNull*/ Recyclable nextInPool) {
        this.nextInPool = nextInPool;
    }

    @Override
    public void reset() {
        // Empty method of this object. See #recycle.
    }

    @Override
    public void recycle() {
        if (!recycled) {
            // The flag is set before recursing. A primary's primaryEvent is itself, and this guard
            // ends that recursion.
            recycled = true;
            if (primaryEvent != null) {
                primaryEvent.recycle();
            }
            synchronized (POOL) {
                for (int i = 0; i < POOL.length; i++) {
                    // If all six slots are taken, this instance is dropped.
                    if (POOL[i] == null) {
                        POOL[i] = this;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public Recyclable getNextInPool() {
        return nextInPool;
    }

    private static class TouchHistory {
        /**
         * Smoothing state shared by all instances. It is cleared on each storeHistory, so
         * smoothing restarts from the next raw values.
         */
        static float[] smoothedSingle;
        static float[] smoothedMulti;
        private Matrix2 matrix;
        private float[][] points;
        private boolean isSinglePointer = false;
        private TouchHistory previous;

        TouchHistory() {
            points = new float[1][2];
            matrix = Matrix2.obtain();
        }

        /**
         * Update and calc a TransformDiff of the touch event.
         *
         * @return A new {@link TransformDiff} Object from a data pool.
         */
        TransformDiff computeDiff(PooledTouchEvent current) {

            // previous follows the live event. It is created on first use and then updated only
            // while the pointer count is unchanged.
            TouchHistory previous = this.previous;
            if (previous == null) {
                previous = new TouchHistory();
                previous.capture(current);
                this.previous = previous;
            } else if (current.getPointerCount() == previous.getPointerCount()) {
                previous.capture(current);
            }

            matrix.set(current.transform);

            float[] currentCenter = this.getCenter();
            float[] previousCenter = previous.getCenter();

            // previous holds the live state and this holds the captured start.
            float distanceDiff = previous.getDistance() - this.getDistance();
            float angleDiff = previous.getAngle(matrix) - this.getAngle(matrix);

            matrix.mapPoints(previousCenter);
            matrix.mapPoints(currentCenter);
            distanceDiff = Math.signum(distanceDiff) * matrix.mapRadius(Math.abs(distanceDiff));

            // Example: fingers 100 px apart at capture and 200 px now give distanceDiff 100 and
            // scale 2.
            float[] values = {previous.getDistance(), distanceDiff, previous.getDistance() / this.getDistance()};

            // With an override point, the raw values are used.
            if (!isSinglePointer) {
                if (current.multiTouch) {
                    values = smoothedMulti = smoothValues(values, smoothedMulti);
                } else {
                    values = smoothedSingle = smoothValues(values, smoothedSingle);
                }
            }

            // The real pointer when an override point is set, otherwise the second pointer. NaN
            // with a single pointer.
            float x = previous.points.length > 1 ? previous.isSinglePointer ? previous.points[0][0] : previous.points[1][0] : Float.NaN;
            float y = previous.points.length > 1 ? previous.isSinglePointer ? previous.points[0][1] : previous.points[1][1] : Float.NaN;

            return TransformDiff.obtain(values[0],
                    values[1],
                    angleDiff,
                    previousCenter[0] - currentCenter[0],
                    previousCenter[1] - currentCenter[1],
                    values[2],
                    previousCenter[0],
                    previousCenter[1],
                    currentCenter[0],
                    currentCenter[1],
                    x,
                    y);
        }

        /**
         * The Pointer count of this stored value.
         *
         * @return The captured pointer count to the last {@link #capture(PooledTouchEvent)} call.
         */
        int getPointerCount() {
            // An override point counts as one pointer even though two points are stored.
            return isSinglePointer ? 1 : this.points.length;
        }

        /**
         * Capture the current PooledTouchEvent to have a static state of this event.
         * In this state multi finger touch events stay stable.
         */
        public void capture(PooledTouchEvent current) {
            // Recapturing also resets the linked previous state, so the next diff starts from
            // zero.
            TouchHistory previous = this.previous;

            if (previous != null) {
                previous.capture(current);
            }

            this.isSinglePointer = current.hasOverridePoint();
            // With an override point there are two slots: the first real pointer and the override
            // point.
            this.points = new float[isSinglePointer ? 2 : current.getPointerCount()][];
            // Never reads past the event's pointers or the array.
            int length = Math.min(current.getPointerCount(), points.length);
            for (int i = 0; i < length; i++) {
                float[] point;
                if (points[i] != null) {
                    point = points[i];
                } else {
                    point = points[i] = new float[2];
                }
                point[0] = current.event.getX(i);
                point[1] = current.event.getY(i);
            }

            if (isSinglePointer) {
                points[1] = new float[]{current.overridePoint[0], current.overridePoint[1]};
            }
        }

        /**
         * Calculate the angle of the first two touch points
         *
         * @param matrix
         *         The matrix applied to the points before the angle is measured.
         * @return The angle of the first two touch points.
         */
        float getAngle(Matrix matrix) {
            float angleBetweenPoints = 0.0f;
            // Only exactly two points have an angle; otherwise the result is 0.
            if (points.length == 2) {
                float[] point1 = points[0];
                float[] point2 = points[1];

                float[] values = new float[]{point1[0], point1[1], point2[0], point2[1]};
                matrix.mapPoints(values);
                angleBetweenPoints = (float) Math.toDegrees(Math.atan2(values[1] - values[3], values[0] - values[2]));

                // Maps the angle into [0, 360). For example, -90 becomes 270.
                if (angleBetweenPoints < 0) {
                    angleBetweenPoints = 360 + angleBetweenPoints;
                }
            }

            return angleBetweenPoints;
        }

        /**
         * Get the center of the current touch events.
         *
         * @return x,y position to the center point of the 2 touch events if the event is a multi-touch event.
         * The point of the 1 touch event is returned if the event is a single-touch event.
         */
        float[] getCenter() {
            float[] outPoint;

            // The override point is used as the center.
            if (this.isSinglePointer) {
                outPoint = new float[2];
                outPoint[0] = points[1][0];
                outPoint[1] = points[1][1];
            } else if (points.length == 2) {
                outPoint = new float[2];
                outPoint[0] = 0.5f * (points[0][0] + points[1][0]);
                outPoint[1] = 0.5f * (points[0][1] + points[1][1]);
            } else {
                outPoint = new float[2];
                outPoint[0] = points[0][0];
                outPoint[1] = points[0][1];
            }
            return outPoint;
        }

        /**
         * Probe distance between point A and B.
         *
         * @return The distance
         */
        public float getDistance() {
            // Returns 1 without two points. The distance is floored at 1, so the scale ratio never
            // divides by zero.
            float distance = 1;
            if (points.length == 2) {
                float[] point1 = points[0];
                float[] point2 = points[1];
                distance = (float) Math.sqrt((point1[0] - point2[0]) * (point1[0] - point2[0])
                              + (point1[1] - point2[1]) * (point1[1] - point2[1]));
                distance = Math.max(distance, 1);
            }
            return distance;
        }
    }

    /**
     * Object to store the diff of a two {@link ly.img.android.pesdk.utils.PooledTouchEvent}
     * Use the {@link ly.img.android.pesdk.utils.PooledTouchEvent#getTransformDiff()} to obtain an instance of this object
     * Use the {@link #recycle()} to insert the Object into the Pool
     */
    public static class TransformDiff implements Recyclable {
        /**
         * Pool of 20 diffs, locked on itself. Recycled diffs beyond that are not kept.
         */
        private static final TransformDiff[] scale2 = new TransformDiff[20];
        public float distanceDiff;
        public float angleDiff;
        public float xDiff;
        public float yDiff;
        public float scale;
        public float startX, startY;
        public float currentX, currentY;
        public float previousDistance;
        public float previousX, previousY;

        /**
         * Read outside the pool lock in recycle.
         */
        private volatile boolean recycled = false;
        private Recyclable nextInPool = null;

        /**
         * dst needs at least two slots.
         */
        private void copyCurrentPoint(float[] dst) {
            dst[0] = currentX;
            dst[1] = currentY;
        }

        /**
         * Obtain a {@link TransformDiff} from a object pool.
         *
         * @return {@link TransformDiff} object with your diff values.
         */
        private static TransformDiff obtain(
                float fromDistance, float distanceDiff, float angleDiff,
                float xDiff, float yDiff, float scale,
                float fromX, float fromY, float toX, float toY, float previousX, float previousY) {

            synchronized (scale2) {
                for (int i = 0; i < scale2.length; i++) {
                    TransformDiff pooledEvent = scale2[i];
                    if (pooledEvent != null) {
                        scale2[i] = null;
                        if (pooledEvent.recycled) {
                            pooledEvent.recycled = false;
                            return pooledEvent.init(fromDistance, distanceDiff, angleDiff, xDiff, yDiff, scale,
                                    fromX, fromY, toX, toY, previousX, previousY);
                        }
                    }
                }
            }

            // No object is in the pool to recycle so create a new one.
            return new TransformDiff().init(fromDistance, distanceDiff, angleDiff, xDiff, yDiff, scale,
                    fromX, fromY, toX, toY, previousX, previousY);
        }

        private TransformDiff init(
                float previousDistance, float distanceDiff, float angleDiff,
                float xDiff, float yDiff, float scale,
                float fromX, float fromY, float toX, float toY, float previousX, float previousY) {
            this.previousDistance = previousDistance;
            this.distanceDiff = distanceDiff;
            this.angleDiff = angleDiff;
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scale = scale;
            this.currentX = fromX;
            this.currentY = fromY;
            this.startX = toX;
            this.startY = toY;
            this.previousX = previousX;
            this.previousY = previousY;
            return this;
        }

        @Override
        public void reset() {
            // Nothing to reset, the values are set again on obtain.
        }

        @Override
        public void setNextInPool(Recyclable recyclable) {
            this.nextInPool = recyclable;
        }

        @Override
        public Recyclable getNextInPool() {
            return nextInPool;
        }

        @Override
        public void recycle() {
            if (!this.recycled) {
                this.recycled = true;
                synchronized (scale2) {
                    for (int i = 0; i < scale2.length; i++) {
                        if (scale2[i] == null) {
                            scale2[i] = this;
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "TransformDiff{" +
                    "isRecycled=" + recycled +
                    ", distanceDiff=" + distanceDiff +
                    ", angleDiff=" + angleDiff +
                    ", xDiff=" + xDiff +
                    ", yDiff=" + yDiff +
                    ", scale=" + scale +
                    ", currentX=" + currentX +
                    ", currentY=" + currentY +
                    ", startX=" + startX +
                    ", startY=" + startY +
                    '}';
        }
    }
}
