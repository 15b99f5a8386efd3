/*
 * Copies seven string resource ids into public static ints when the class initializes; because the
 * fields are not final, callers read the current value and any caller may reassign it.
 */
package app.resourceids;

public abstract class StringResourceIds {
    public static int stringId1 = R.string.imgly_sticker_category_content_description;
    public static int stringId2 = R.string.imgly_sticker_loading_text;
    public static int stringId3 = R.string.imgly_sticker_loading_x_more_text;
    public static int stringId4 = R.string.imgly_sticker_no_internet_text;
    public static int stringId5 = R.string.imgly_sticker_not_found_text;
    public static int stringId6 = R.string.imgly_title_emptyTab_imageStickers;
    public static int stringId7 = R.string.imgly_title_no_internet_for_more_imageStickers;
}
