package cropresources;

/**
 * Strings of the crop items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class CropIds {
    public static int RESET = R.string.imgly_label_reset;
}
