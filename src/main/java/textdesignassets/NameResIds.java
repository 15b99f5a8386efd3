/*
 * Holds one static int per string resource, each set at class load to an R.string id. Assigning a
 * field changes what any later read returns, so an app must assign its own ids before the text
 * design names are first looked up. The first sixteen fields follow the design order of
 * ImageResIds in this package, and each ends in the same suffix as its preview drawable.
 */
package textdesignassets;

/**
 * Names of the text designs and titles of the text design options.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class NameResIds {
    public static int imgly_text_design_blocks_dark = R.string.imgly_text_design_blocks_dark;
    public static int imgly_text_design_bold = R.string.imgly_text_design_bold;
    public static int imgly_text_design_blocks_light = R.string.imgly_text_design_blocks_light;
    public static int imgly_text_design_equal_width = R.string.imgly_text_design_equal_width;
    public static int imgly_text_design_crossed_out = R.string.imgly_text_design_crossed_out;
    public static int imgly_text_design_celebrate = R.string.imgly_text_design_celebrate;
    public static int imgly_text_design_tiny = R.string.imgly_text_design_tiny;
    public static int imgly_text_design_note = R.string.imgly_text_design_note;
    public static int imgly_text_design_annotation = R.string.imgly_text_design_annotation;
    public static int imgly_text_design_celebrate_simple = R.string.imgly_text_design_celebrate_simple;
    public static int imgly_text_design_equal_width_fat = R.string.imgly_text_design_equal_width_fat;
    public static int imgly_text_design_impact = R.string.imgly_text_design_impact;
    public static int imgly_text_design_megaphone = R.string.imgly_text_design_megaphone;
    public static int imgly_text_design_color_boxes = R.string.imgly_text_design_color_boxes;
    public static int imgly_text_design_brush = R.string.imgly_text_design_brush;
    public static int imgly_text_design_outline = R.string.imgly_text_design_outline;
    /**
     * The three fields below hold option titles, not design names, and are named after the option.
     * Each one resolves to the R.string id on its right.
     */
    public static int KerningOption = R.string.imgly_text_design_kerning;
    public static int SelectColor = R.string.imgly_label_duration;
    public static int UnselectColor = R.string.imgly_text_design_layout;
}
