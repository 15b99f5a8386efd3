package fontres;

/**
 * Strings of FontStyleTextView.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Strings {
    public static int default_font_text = R.string.imgly_default_font_text;
}
