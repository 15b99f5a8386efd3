package textdesignresources;

/**
 * Titles of the text design image option items, by mode.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class NameResIds {
    public static int OPTION_0 = R.string.imgly_text_design_invert;
    public static int OPTION_1 = R.string.imgly_text_design_shuffle;
    public static int OPTION_2 = R.string.imgly_label_done;
    public static int OPTION_5 = R.string.imgly_label_close;
}
