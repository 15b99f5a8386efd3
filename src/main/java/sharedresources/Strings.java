package sharedresources;

/**
 * Title of the quick toggle item of the text options.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Strings {
    public static int quickToggleTitle = R.string.imgly_label_duplicate;
}
