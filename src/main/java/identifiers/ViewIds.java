package identifiers;

/**
 * Ids given to the overlay views themselves.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ViewIds {
    public static int infoOverlayId = R.id.imgly_info_overlay;
    public static int choiceOverlayId = R.id.imgly_choice_overlay;
}
