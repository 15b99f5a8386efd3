package layouts;

/**
 * Item layout of the video source items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int videoSourceItem = R.layout.imgly_list_item_video_source;
}
