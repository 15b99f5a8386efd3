package resourceids;

/**
 * View ids in the choice and info overlay layouts.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int positiveButton = R.id.imgly_overlay_positive_button;
    public static int negativeButton = R.id.imgly_overlay_negative_button;
    public static int dismissButton = R.id.imgly_overlay_dismiss_button;
    public static int title = R.id.imgly_overlay_title;
    public static int message = R.id.imgly_overlay_message;
}
