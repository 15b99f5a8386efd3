package uiassets;

/**
 * Drawables of the text design option items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DrawableIds {
    public static int RoundA = R.drawable.imgly_icon_kerning;
    public static int LineSpaceIcon = R.drawable.imgly_icon_line_spacing;
    public static int BackgroundIcon = R.drawable.imgly_icon_text_background;
    public static int imgly_mini_font_design_uxshadow_solid_black = R.drawable.imgly_mini_font_design_uxshadow_solid_black;
}
