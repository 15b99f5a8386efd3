/*
 * Holds one static int per text design preview, each set at class load to the R.drawable id with
 * the same name. Code that reads a field gets the value it holds at that moment, so an app's own
 * id must be assigned before the preview is first looked up. The first sixteen fields share their
 * suffixes, in the same order, with the sixteen design name fields of NameResIds.
 */
package textdesignassets;

/**
 * Preview drawables of the text designs.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ImageResIds {
    public static int imgly_mini_font_design_blocks_dark = R.drawable.imgly_mini_font_design_blocks_dark;
    public static int imgly_mini_font_design_bold = R.drawable.imgly_mini_font_design_bold;
    public static int imgly_mini_font_design_blocks_light = R.drawable.imgly_mini_font_design_blocks_light;
    public static int imgly_mini_font_design_equal_width = R.drawable.imgly_mini_font_design_equal_width;
    public static int imgly_mini_font_design_crossed_out = R.drawable.imgly_mini_font_design_crossed_out;
    public static int imgly_mini_font_design_celebrate = R.drawable.imgly_mini_font_design_celebrate;
    public static int imgly_mini_font_design_tiny = R.drawable.imgly_mini_font_design_tiny;
    public static int imgly_mini_font_design_note = R.drawable.imgly_mini_font_design_note;
    public static int imgly_mini_font_design_annotation = R.drawable.imgly_mini_font_design_annotation;
    public static int imgly_mini_font_design_celebrate_simple = R.drawable.imgly_mini_font_design_celebrate_simple;
    public static int imgly_mini_font_design_equal_width_fat = R.drawable.imgly_mini_font_design_equal_width_fat;
    public static int imgly_mini_font_design_impact = R.drawable.imgly_mini_font_design_impact;
    public static int imgly_mini_font_design_megaphone = R.drawable.imgly_mini_font_design_megaphone;
    public static int imgly_mini_font_design_color_boxes = R.drawable.imgly_mini_font_design_color_boxes;
    public static int imgly_mini_font_design_brush = R.drawable.imgly_mini_font_design_brush;
    public static int imgly_mini_font_design_outline = R.drawable.imgly_mini_font_design_outline;
    /**
     * Unlike the sixteen fields above, its suffix matches no design name field in NameResIds.
     */
    public static int imgly_mini_font_design_select_unselect_color = R.drawable.imgly_mini_font_design_select_unselect_color;
}
