/*
 * Copies four view id values into public static ints at class initialization; they are not final,
 * so they can be reassigned.
 */
package app.resourceids;

public abstract class ViewResourceIds {
    public static int firstId = R.id.imgly_item_tool_sticker_onlineTitle;
    public static int secondId = R.id.imgly_item_tool_sticker_onlineSubTitle;
    public static int thirdId = R.id.imgly_slider_view_intensity;
    public static int fourthId = R.id.imgly_text_option_tool_panel_sticker_button;
}
