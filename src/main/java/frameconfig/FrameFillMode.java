package frameconfig;

/**
 * How an image of a frame part fills the length of its side.
 */
public enum FrameFillMode {
  /**
   * The image is stretched over the length.
   */
  Stretch,
  /**
   * The image is repeated at its own aspect over the length.
   */
  Repeat
}
