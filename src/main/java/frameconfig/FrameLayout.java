package frameconfig;

/**
 * Which parts of a part-based frame own the corners.
 */
public enum FrameLayout {
  /**
   * The top and bottom parts run over the full width; the left and right parts fit between them.
   */
  HorizontalInside,
  /**
   * The left and right parts run over the full height; the top and bottom parts fit between them.
   */
  VerticalInside
}
