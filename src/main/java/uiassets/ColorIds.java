package uiassets;

/**
 * Names of the text design colours. The field names do not match the colours they label in
 * UiConfigObviLix; each points at the name of the colour it labels there.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int ColorWhite = R.string.imgly_color_white;
    public static int ColorBlue = R.string.imgly_color_gray;
    public static int ColorBlack = R.string.imgly_color_black;
    public static int ColorRed = R.string.imgly_color_light_blue;
    public static int ColorOrange = R.string.imgly_color_blue;
    public static int ColorGold = R.string.imgly_color_purple;
    public static int ColorSkyblue = R.string.imgly_color_violet;
    public static int ColorPurple = R.string.imgly_color_pink;
    public static int ColorPink = R.string.imgly_color_red;
    public static int ColorVivitBlue = R.string.imgly_color_orange;
    public static int ColorVivitLightBlue = R.string.imgly_color_gold;
    public static int ColorVivitLightOrange = R.string.imgly_color_yellow;
    public static int ColorVivitYellow = R.string.imgly_color_lime;
    public static int ColorVivitGreen = R.string.imgly_color_green;
    public static int ColorVivitLunacy = R.string.imgly_color_turquoise;
}
