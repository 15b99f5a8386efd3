package theme;

/**
 * Theme styles.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ThemeStyles {
    public static int defaultTheme = R.style.Theme_Imgly;
}
