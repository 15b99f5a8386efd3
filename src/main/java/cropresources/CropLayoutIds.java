package cropresources;

/**
 * Item layouts of the crop items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class CropLayoutIds {
    public static int CROP = R.layout.imgly_list_item_crop;
    public static int CROP_MASK = R.layout.imgly_list_item_crop_mask;
}
