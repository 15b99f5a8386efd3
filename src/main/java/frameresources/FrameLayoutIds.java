package frameresources;

/**
 * Item layouts of the frame items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FrameLayoutIds {
    public static int frameItem = R.layout.imgly_list_item_frame;
    public static int noFrameItem = R.layout.imgly_list_item_frame_none;
}
