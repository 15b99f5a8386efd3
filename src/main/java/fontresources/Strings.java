package fontresources;

/**
 * Strings of the font view holder.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Strings {
    public static int SAMPLE_TEXT = R.string.imgly_default_font_text;
}
