package resourceids;

/**
 * Layouts of the overlay widgets.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds2 {
    public static int choiceOverlay = R.layout.imgly_widget_choice_overlay;
    public static int infoOverlay = R.layout.imgly_widget_info_overlay;
}
