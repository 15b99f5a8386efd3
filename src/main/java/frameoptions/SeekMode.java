package frameoptions;

/**
 * What the slider of the frame option tool edits: nothing, the frame width or the frame opacity.
 * Each mode carries the option value that selects it and the slider range it uses.
 */
public enum SeekMode {
  /**
   * No slider; no option selects it.
   */
  NONE(-1, 0f, 0f),
  /**
   * The frame width as a fraction of the image, chosen by option 3.
   */
  WIDTH(3, 0f, 0.5f),
  /**
   * The frame opacity, chosen by option 4.
   */
  OPACITY(4, 0f, 1f);

  public final int optionValue;
  public final float minValue;
  public final float maxValue;

  SeekMode(int optionValue, float minValue, float maxValue) {
    this.optionValue = optionValue;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }
}
