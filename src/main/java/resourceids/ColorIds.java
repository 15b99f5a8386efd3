package resourceids;

/**
 * Colours of the bubble text view.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int bubbleFill = R.color.imgly_bubble_fill;
    public static int bubbleText = R.color.imgly_bubble_text;
}
