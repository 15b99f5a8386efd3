package resources;

/**
 * Item layouts of the video composer list.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class VideoItemAdapter {
    public static int LAYOUT = R.layout.imgly_list_item_video;
    public static int LAYOUT_ADD = R.layout.imgly_list_item_video_add;
}
