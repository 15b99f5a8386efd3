package crop;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A corner of a crop rect. The corners follow each other clockwise: top left, top right, bottom
 * right, bottom left.
 */
public enum CropEdge {
  TOP_LEFT,
  TOP_RIGHT,
  BOTTOM_RIGHT,
  BOTTOM_LEFT;

  /**
   * The four corners, in the order a touch looks for them.
   */
  public static final List<CropEdge> EDGES = Collections.unmodifiableList(Arrays.asList(values()));

  /**
   * @return the corner diagonally across
   */
  public CropEdge oppositeEdge() {
    return values()[(ordinal() + 2) % 4];
  }

  /**
   * @return the next corner clockwise
   */
  public CropEdge nextEdge() {
    return values()[(ordinal() + 1) % 4];
  }

  /**
   * @return the next corner counter-clockwise
   */
  public CropEdge previousEdge() {
    return values()[(ordinal() + 3) % 4];
  }

  public boolean isLeft() {
    return this == TOP_LEFT || this == BOTTOM_LEFT;
  }

  public boolean isTop() {
    return this == TOP_LEFT || this == TOP_RIGHT;
  }
}
