/*
 * Draws the crop overlay over the image and turns touch gestures into crop changes. The overlay is
 * a shade outside the crop rect, an optional round mask, four corner handles, a thirds grid and
 * edge lines. On the first event of a gesture it records the world matrix, the crop rect and
 * either the nearest corner within the touch radius or the rect centre. Later move events either
 * drag that corner, kept inside imageRect, and write it back through setScreenTransform, or pan
 * and scale the whole rect through applyCropRect. On release the current crop rect is fitted into
 * the show state again.
 */
package ly.img.android.pesdk.backend.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import ly.img.android.pesdk.backend.layer.base.TransformedLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.AbstractSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.PooledTouchEvent;
import ly.img.android.pesdk.utils.ValueInterpolation;

import geometry.Matrix2;
import geometry.MultiRect;
import crop.CropEdge;

/**
 * This Layer draws a Crop-UI
 */
public class CropLayer extends TransformedLayer {
  /**
   * Colours are ARGB ints shared by every instance; they are public and non-final, so changing one
   * alters the next draw of every crop layer.
   */
  public static int lineColor = 0x99ffffff;
  public static int overlayColor = 0xaa000000;
  public static int borderColor = 0x66ffffff;
  public static int cornerColor = 0xffffffff;

  /**
   * Widths and lengths here are in density-independent units and are multiplied by uiDensity when
   * drawing or hit-testing.
   */
  public static float cornerStrokeWidth = 2;
  public static float frameStrokeWidth = 2;
  public static float gridStrokeWidth = 1;

  public static float cornerLengthX = 14;
  public static float cornerLengthY = 14;
  /**
   * touchRadius times uiDensity is the hit distance used by findNearestEdge; handleOffset times
   * uiDensity is the margin that toDisplayRect adds around the crop rect and
   * applyTransformFromState removes again.
   */
  public static float touchRadius = 40;
  public static float handleOffset = 8;
  /**
   * Computed once when the class is initialised (14 + 2 = 16 with the defaults), so later changes
   * to cornerLengthX or cornerStrokeWidth do not update these insets.
   */
  public static float frameInsetX = cornerLengthX + cornerStrokeWidth;
  public static float frameInsetY = cornerLengthY + cornerStrokeWidth;

  /**
   * The Source Rect of the image
   */
  private Rect imageRect;
  /**
   * Field initialisers run after super(stateHandler), so the state handler is already available
   * here.
   */
  private final TransformSettings transformSettings = getStateHandler().getStateModel(TransformSettings.class);

  /**
   * The World Matrix on the the user press the first time on the screen
   */
  private Matrix2 startMatrix = Matrix2.identity();
  /**
   * Show-state scale captured when a corner is grabbed; it is passed to applyTransformation on
   * every move of that drag.
   */
  private float startZoom = 1;
  private float baseScale = 1;
  private float[] zeroOffset = new float[]{0, 0};
  /**
   * Screen position of the grabbed corner (margin included), or the crop rect centre in crop
   * coordinates for a sheet drag; each move adds the finger delta to it.
   */
  private float touchX;
  private float touchY;
  /**
   * Crop rect at gesture start; a sheet drag restores it before each scale and move, so diffs are
   * applied to the start and do not pile up.
   */
  private MultiRect startTransform = MultiRect.permanent();
  /**
   * Null means no corner is held, and moves drag the whole sheet.
   */
  private CropEdge activeEdge = null;
  /**
   * Makes the first refreshCropState call pass forceUpdate false.
   */
  private boolean needsInit = true;
  private Paint borderPaint;
  private Paint paint;
  /**
   * Scratch rect for dragEdge; the caller's rect only receives the result when that result is
   * finite.
   */
  private MultiRect workTransform = MultiRect.permanent();
  private Paint clearPaint;
  /**
   * Reused for every corner handle so drawing allocates no new path.
   */
  private Path cornerPath = new Path();

  /**
   * Constructor
   *
   * @param stateHandler The StateHandler object
   */
  public CropLayer(StateHandler stateHandler) {
    super(stateHandler);

    paint = new Paint();
    paint.setAntiAlias(true);
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStyle(Paint.Style.STROKE);
    // One density-independent pixel wide; used only to outline the image rect when it has
    // transparency.
    borderPaint.setStrokeWidth(uiDensity);

    clearPaint = new Paint();
    clearPaint.setAntiAlias(true);
    // CLEAR erases the destination pixels, which lets drawRoundMask punch a hole in its fill.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  /**
   * Does nothing until both the image source rect and the layer's image bounds have positive width
   * and height, for example before setImageRect has been called.
   */
  private void applyTransform(boolean showAnimation, boolean forceUpdate) {
    if (imageRect == null || imageRect.width() <= 0 || imageRect.height() <= 0) {
      return;
    }
    if (imageBounds.width() <= 0 || imageBounds.height() <= 0) {
      return;
    }

    baseScale = 1f;
    zeroOffset[0] = 0;
    zeroOffset[1] = 0;

    MultiRect cropRect = transformSettings.getCropRect();
    applyToShowState(cropRect, showAnimation, forceUpdate);
    // getCropRect hands out a pooled rect, so it is recycled here and must not be used afterwards.
    cropRect.recycle();

    transformSettings.notifyCropRectChanged();
  }

  /**
   * Euclidean distance between two {x, y} points; (0, 0) to (3, 4) gives 5.
   */
  private float distance(float[] a, float[] b) {
    float dx = a[0] - b[0];
    float dy = a[1] - b[1];
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Draws one line along each side of r, inset from both ends so it stops short of the corner
   * handles. Math.max keeps each end at or after its start, so a side shorter than two insets
   * becomes a point. With density 2 the inset is 32 px, and for left 0 and right 50 the top line
   * runs from 32 to max(18, 32) = 32.
   */
  private void drawCornerBrackets(Canvas canvas, RectF r) {
    paint.setColor(lineColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(uiDensity * frameStrokeWidth);
    float L = uiDensity * frameInsetX;
    // From here on the local uiDensity holds the vertical inset in pixels, not the density.
    float uiDensity = this.uiDensity * frameInsetY;
    float l = r.left;
    float rot = r.right;
    float t = r.top;
    float b = r.bottom;

    canvas.drawLines(new float[]{
            l + L, t, Math.max(rot - L, l + L), t,
            l, t + uiDensity, l, Math.max(b - uiDensity, t + uiDensity),
            rot, t + uiDensity, rot, Math.max(b - uiDensity, t + uiDensity),
            l + L, b, Math.max(rot - L, l + L), b
    }, paint);
  }

  /**
   * Rule-of-thirds grid of two horizontal and two vertical lines; for top 0 and height 300 the
   * horizontal lines sit at y 100 and y 200.
   */
  private void drawGrid(Canvas canvas, RectF r) {
    paint.setColor(lineColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(uiDensity * gridStrokeWidth);
    canvas.drawLines(new float[]{
            r.left, r.top + r.height() * 1 / 3f, r.right, r.top + r.height() * 1 / 3f,
            r.left, r.top + r.height() * 2 / 3f, r.right, r.top + r.height() * 2 / 3f,
            r.left + r.width() * 1 / 3f, r.top, r.left + r.width() * 1 / 3f, r.bottom,
            r.left + r.width() * 2 / 3f, r.top, r.left + r.width() * 2 / 3f, r.bottom,
    }, paint);
  }

  /**
   * Fills the whole canvas with a translucent colour and then clears a centred circle, so the
   * image shows through only inside it. The radius depends on the width alone: width 200, density
   * 2 and stroke 2 give floor((200 - 4) / 2) = 98.
   */
  private void drawRoundMask(Canvas canvas, RectF r) {
    float radius = (float) Math.floor((r.width() - uiDensity * frameStrokeWidth) / 2f);
    canvas.drawColor(Color.parseColor("#99000000"));
    canvas.drawCircle(r.centerX(), r.centerY(), radius, clearPaint);

  }

  /**
   * Four rects with no overlap: a full-width band above r, strips left and right of r between its
   * top and bottom, and a full-width band below. Together they shade everything outside r exactly
   * once.
   */
  private void drawOutsideShade(Canvas canvas, RectF r) {
    paint.setColor(overlayColor);
    paint.setStyle(Paint.Style.FILL);
    int cw = canvas.getWidth();
    int ch = canvas.getHeight();
    canvas.drawRect(0, 0, cw, r.top, paint);
    canvas.drawRect(0, r.top, r.left, r.bottom, paint);
    canvas.drawRect(r.right, r.top, cw, r.bottom, paint);
    canvas.drawRect(0, r.bottom, cw, ch, paint);
  }

  /**
   * Builds an L in a local frame with the corner at the origin and both arms pointing into the
   * rect, then offsets it to the rect's corner. Each arm is capped at half the rect side, so
   * handles on a small rect do not pass the midpoint. An edge other than the four corners throws.
   */
  private void drawCornerHandle(Canvas canvas, MultiRect rect, CropEdge edge) {
    paint.setColor(cornerColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(uiDensity * cornerStrokeWidth);
    cornerPath.reset();

    float lx = Math.min(uiDensity * cornerLengthX, rect.getWidth() / 2f);
    float ly = Math.min(uiDensity * cornerLengthY, rect.getHeight() / 2f);

    switch (edge) {
      case TOP_RIGHT:
        cornerPath.moveTo(0, ly);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(-lx, 0);
        break;
      case TOP_LEFT:
        cornerPath.moveTo(0, ly);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(lx, 0);
        break;
      case BOTTOM_LEFT:
        cornerPath.moveTo(0, -ly);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(lx, 0);
        break;
      case BOTTOM_RIGHT:
        cornerPath.moveTo(0, -ly);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(-lx, 0);
        break;
      default:
        throw new RuntimeException("EDGE unknown");
    }

    float[] corner = rect.getPoint(edge);
    cornerPath.offset(corner[0], corner[1]);
    canvas.drawPath(cornerPath, paint);
  }

  /**
   * Fits the crop rect into the show state at the current layer scale. A NotAttachedException is
   * swallowed, so calls made before the state is attached have no effect.
   */
  private void applyToShowState(MultiRect cropRect, boolean forAnimation, boolean showMoveActions) {
    try {
      getShowState().fitCropRect(cropRect, getShowState().getLayerScale(), showMoveActions);
    } catch (AbstractSettings.NotAttachedException ignored) {
    }
  }

  /**
   * Returns a pooled rect that the caller must recycle. It holds the crop rect mapped through the
   * given matrix, grown by handleOffset times uiDensity (16 px at density 2) so the handles sit
   * just outside the crop.
   */
  private MultiRect toDisplayRect(Matrix2 transformation) {
    MultiRect screenCropRect = transformSettings.getCropRectTransformed(MultiRect.obtain(), transformation);
    if (transformSettings.isFixedAspect()) {
      screenCropRect.setAspectWidth(transformSettings.getAspectRatio());
      screenCropRect.setAspectHeight(transformSettings.getAspectRatio());
    }
    screenCropRect.addMargin(handleOffset * uiDensity);
    return screenCropRect;
  }

  /**
   * Moves activeEdge of cropRect toward pointAt in screen space while keeping it inside imageRect.
   * The inside test is done in image coordinates through the inverse of matrix. Returns true only
   * when clamping took part and the final position is finite. Requires activeEdge to be non-null
   * and imageRect to be set.
   */
  private boolean dragEdge(Matrix2 matrix, MultiRect cropRect, float[] pointAt, boolean keepAspectRatio) {
    workTransform.set(cropRect);
    boolean constrained = false;
    boolean handled = false;

    // With a fixed aspect, each side the touch point lies beyond clamps the active corner along
    // the line to its opposite corner. If no side applies, the corner simply follows the touch
    // point.
    if (keepAspectRatio) {
      Matrix2 inverseMatrix = matrix.createInverted();
      float[] points = new float[4];
      for (EdgeSide side : EdgeSide.values()) {
        points[0] = pointAt[0];
        points[1] = pointAt[1];
        inverseMatrix.mapPoints(points);

        if (side.isOutside(points, imageRect)) {
          float[] fixedHandlePos = workTransform.getPoint(activeEdge);
          float[] draggedHandlePos = workTransform.getPoint(activeEdge.oppositeEdge());
          points[0] = fixedHandlePos[0];
          points[1] = fixedHandlePos[1];
          points[2] = draggedHandlePos[0];
          points[3] = draggedHandlePos[1];
          inverseMatrix.mapPoints(points);
          side.clampToSide(points, imageRect);
          // Mapping through the inverse or clamping can produce NaN or infinity, for example with
          // a degenerate matrix; such results are dropped.
          if (isFinite(points[0]) && isFinite(points[1])) {
            matrix.mapPoints(points);
            workTransform.setPoint(activeEdge, points[0], points[1]);
            handled = true;
          }
        }
      }
      if (!handled) {
        workTransform.setPoint(activeEdge, pointAt);
      }

      inverseMatrix.recycle();
    } else {
      // Without a fixed aspect the corner is placed first, then clamped along three segments: its
      // two neighbours, then the corner itself.
      workTransform.setPoint(activeEdge, pointAt);
      handled |= constrainEdgeSegment(matrix, activeEdge.previousEdge(), activeEdge.previousEdge().nextEdge(), workTransform);
      handled |= constrainEdgeSegment(matrix, activeEdge.nextEdge(), activeEdge.nextEdge().previousEdge(), workTransform);
      handled |= constrainEdgeSegment(matrix, activeEdge, activeEdge.oppositeEdge(), workTransform);
    }
    float[] position = workTransform.getPoint(activeEdge);
    // A non-finite result leaves cropRect unchanged and reports false.
    if (isFinite(position[0]) && isFinite(position[1])) {
      cropRect.setPoint(activeEdge, position);
      constrained = handled;
    }

    return constrained;
  }

  /**
   * val == val is false only for NaN, and the abs check rejects both infinities, so 1f / 0f gives
   * false.
   */
  public static boolean isFinite(float val) {
    return val == val && Math.abs(val) <= Float.MAX_VALUE;
  }

  @Override
  protected void updateWorldTransform(EditorShowState showState) {
    super.updateWorldTransform(showState);
  }

  /**
   * @param cropRect The transformScreenRect
   * @param pointAt  the point as array x, y
   * @return the nearest edge within the touch radius, or null
   */
  public CropEdge findNearestEdge(MultiRect cropRect, float[] pointAt) {
    // A corner counts only when it is strictly closer than touchRadius times uiDensity (80 px at
    // density 2). Each closer hit lowers the bar, so on a tie the first corner in EDGES wins.
    // Returns null when no corner is in range.
    float nearest = touchRadius * uiDensity;

    CropEdge nearestEdge = null;
    for (CropEdge edge : CropEdge.EDGES) {
      float[] point = cropRect.getPoint(edge);
      float distance = distance(pointAt, point);
      if (distance < nearest) {
        nearestEdge = edge;
        nearest = distance;
      }
    }

    return nearestEdge;
  }

  /**
   * The first call, and any call while disabled, applies without forcing and clears needsInit;
   * later calls while enabled force the update. Both paths then request a redraw.
   */
  protected void refreshCropState() {
    if (!needsInit && isEnabled) {
      applyTransform(isEnabled, true);
    } else {
      needsInit = false;
      applyTransform(isEnabled, false);
    }
    invalidate();
  }

  protected void refreshView() {
    invalidate();
  }

  /**
   * Used by sheet drags: the whole rect goes to the settings unchanged.
   */
  protected void applyWorldTransform(MultiRect worldTransformation) {
    transformSettings.applyCropRect(worldTransformation);
  }

  /**
   * Clamps the first corner into the image rect along the line to the second corner.
   *
   * @param matrix        The screen matrix
   * @param firstCorner   The start Edge
   * @param secondCorner  the second Edge
   * @param workTransform The transform to work/do with
   * @return if transformation was applied
   */
  public boolean constrainEdgeSegment(Matrix2 matrix, CropEdge firstCorner, CropEdge secondCorner, MultiRect workTransform) {
    // Each pass re-reads both corners, so a clamp against one side feeds the test for the next. A
    // side is applied only when the first corner lies beyond it and the clamped point is finite.
    // Returns true if any side moved the corner.
    boolean constrained = false;
    Matrix2 inverseMatrix = matrix.createInverted();
    float[] points = new float[4];

    for (EdgeSide side : EdgeSide.values()) {
      float[] firstCornerPos = workTransform.getPoint(firstCorner);
      float[] secondCornerPos = workTransform.getPoint(secondCorner);
      points[0] = firstCornerPos[0];
      points[1] = firstCornerPos[1];
      points[2] = secondCornerPos[0];
      points[3] = secondCornerPos[1];
      inverseMatrix.mapPoints(points);

      if (side.isOutside(points, imageRect)) {
        side.clampToSide(points, imageRect);
        if (!isFinite(points[0]) || !isFinite(points[1])) {
          continue;
        }
        matrix.mapPoints(points);
        workTransform.setPoint(firstCorner, points[0], points[1]);
        constrained = true;
      }
    }
    inverseMatrix.recycle();
    return constrained;
  }

  protected void applyTransformFromState(Matrix2 matrix, MultiRect screenCropRect) {
    // The rect holds the handles' margin (toDisplayRect); the crop lies inside it.
    MultiRect cropRect = MultiRect.obtain(screenCropRect);
    cropRect.addMargin(-handleOffset * uiDensity);
    transformSettings.setScreenTransform(matrix, cropRect);
    cropRect.recycle();
  }

  @Override
  public boolean doRespondOnClick(PooledTouchEvent event) {
    return false;
  }

  @Override
  public boolean isRelativeToCrop() {
    return false;
  }

  @Override
  public void onActivated() {
    super.onActivated();
    applyTransform(true, true);
    invalidate();
  }

  @Override
  public void onDeactivated() {
    super.onDeactivated();
    transformSettings.notifyCropRectChanged();
    applyTransform(false, true);
    invalidate();
  }

  @Override
  public void onDrawUI(Canvas canvas) {
    if (!isEnabled) return;

    if (getShowState().hasTransparency()) {
      canvas.save();

      canvas.concat(worldTransform);
      canvas.drawRect(imageRect, borderPaint);

      canvas.restore();
    }

    MultiRect screenCropRect = toDisplayRect(worldTransform);

    boolean fixedAspect = transformSettings.getAspectAsset().isCentered();

    if (fixedAspect) {
      drawRoundMask(canvas, screenCropRect);
    }

    drawOutsideShade(canvas, screenCropRect);

    drawCornerHandle(canvas, screenCropRect, CropEdge.TOP_LEFT);
    drawCornerHandle(canvas, screenCropRect, CropEdge.TOP_RIGHT);
    drawCornerHandle(canvas, screenCropRect, CropEdge.BOTTOM_RIGHT);
    drawCornerHandle(canvas, screenCropRect, CropEdge.BOTTOM_LEFT);

    drawGrid(canvas, screenCropRect);
    drawCornerBrackets(canvas, screenCropRect);

    screenCropRect.recycle();
  }

  @Override
  public void onMotionEvent(PooledTouchEvent event) {
    super.onMotionEvent(event);
    PooledTouchEvent pE = event.getPrimary();

    if (!isEnabled)
      return;

    MultiRect cropRect = transformSettings.getCropRect();

    if (event.isActionUp()) {
      // On release the current crop rect is fitted back into the show state, animated and with
      // move actions shown.
      MultiRect currentCropRect = transformSettings.getCropRect();
      applyToShowState(currentCropRect, true, true);
      currentCropRect.recycle();
    } else {
      // MOVE or DOWN on first run
      final MultiRect screenCropRect;

      if (event.isHistoryCaptured()) {
        // First run (startEvent)
        startMatrix.set(worldTransform);

        screenCropRect = toDisplayRect(startMatrix);

        // Only a single-finger touch can grab a corner; two fingers always move and scale the
        // sheet.
        activeEdge = event.getPointerCount() == 1 ? findNearestEdge(screenCropRect, pE.getPointAt(0)) : null;
        // If no corner is near, drag the sheet
        if (activeEdge != null) {
          float[] point = screenCropRect.getPoint(activeEdge);
          touchX = point[0];
          touchY = point[1];
          startZoom = getShowState().getScale();
          startMatrix.set(worldTransform);
        } else {
          touchX = cropRect.centerX();
          touchY = cropRect.centerY();
        }
        startTransform.set(cropRect);
      } else {
        // Moving corner or sheet
        screenCropRect = toDisplayRect(startMatrix);
        if (activeEdge != null) {
          PooledTouchEvent.TransformDiff diff = pE.getTransformDiff();
          // Target corner position is the start position plus the finger's total offset since the
          // gesture began.
          float[] pointAt = {
                  touchX + diff.xDiff,
                  touchY + diff.yDiff
          };
          diff.recycle();

          boolean constrained = dragEdge(startMatrix, screenCropRect, pointAt, transformSettings.isFixedAspect());

          applyTransformFromState(startMatrix, screenCropRect);

          // Unless the aspect is fixed and no clamp happened, the corner's screen position is
          // mapped back through the inverse start matrix and then the current transformation. The
          // show state is then asked to keep that point under pointAt at startZoom.
          if (!transformSettings.isFixedAspect() || constrained) {
            float[] originAt = screenCropRect.getPoint(activeEdge);
            Matrix2 matrix = startMatrix.createInverted();

            matrix.mapPoints(originAt);
            matrix.recycle();

            matrix = transformSettings.getTransformation();
            matrix.mapPoints(originAt);
            matrix.recycle();

            getShowState().applyTransformation(startZoom, originAt, pointAt);
          }

        } else {
          PooledTouchEvent.TransformDiff diff = event.getTransformDiff();
          cropRect.set(startTransform);
          // Scaling by 1 / diff.scale makes a pinch-out shrink the crop rect; a scale of 2 halves
          // it.
          cropRect.scale(1f / diff.scale);
          // The centre moves opposite to the finger offset from the start centre.
          cropRect.setCenter(touchX - diff.xDiff, touchY - diff.yDiff);
          diff.recycle();
          applyWorldTransform(cropRect);

          MultiRect updatedCropRect = transformSettings.getCropRect();
          applyToShowState(updatedCropRect, true, false);
          updatedCropRect.recycle();
        }
      }
      screenCropRect.recycle();
    }

    cropRect.recycle();
    invalidate();

  }

  @Override
  protected void onAttachedToUI(StateHandler stateHandler) {
    super.onAttachedToUI(stateHandler);
  }

  @Override
  protected void onDetachedFromUI(StateHandler stateHandler) {
    super.onDetachedFromUI(stateHandler);
  }

  @Override
  public boolean equals(Object o) {
    return o != null && getClass() == o.getClass();
  }

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  @Override
  public void setImageRect(Rect imageRect) {
    this.imageRect = imageRect;
  }

  /**
   * The four sides of the image rect, in image coordinates. isOutside tests only the first point
   * of the array. clampToSide moves that first point onto the side and takes its other coordinate
   * from ValueInterpolation using both points.
   */
  private static enum EdgeSide {
    TOP {
      @Override
      boolean isOutside(float[] points, Rect rect) {
        return points[1] < rect.top;
      }

      @Override
      void clampToSide(float[] points, Rect rect) {
        points[0] = ValueInterpolation.scaleRangeFirst(points, rect.top);
        points[1] = rect.top;
      }
    },
    BOTTOM {
      @Override
      boolean isOutside(float[] points, Rect rect) {
        return points[1] > rect.bottom;
      }

      @Override
      void clampToSide(float[] points, Rect rect) {
        points[0] = ValueInterpolation.scaleRangeFirst(points, rect.bottom);
        points[1] = rect.bottom;
      }
    },
    LEFT {
      @Override
      boolean isOutside(float[] points, Rect rect) {
        return points[0] < rect.left;
      }

      @Override
      void clampToSide(float[] points, Rect rect) {
        points[1] = ValueInterpolation.scaleRangeSecond(points, rect.left);
        points[0] = rect.left;
      }
    },
    RIGHT {
      @Override
      boolean isOutside(float[] points, Rect rect) {
        return points[0] > rect.right;
      }

      @Override
      void clampToSide(float[] points, Rect rect) {
        points[1] = ValueInterpolation.scaleRangeSecond(points, rect.right);
        points[0] = rect.right;
      }
    };

    abstract boolean isOutside(float[] points, Rect rect);

    abstract void clampToSide(float[] points, Rect rect);
  }
}
