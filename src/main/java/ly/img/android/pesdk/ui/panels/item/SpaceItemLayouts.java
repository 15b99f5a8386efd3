package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.ui.R;

/**
 * Row layouts of the space filler and the separator of the option lists.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class SpaceItemLayouts {
    /**
     * An empty view; its length along the list is set when it is bound.
     */
    public static int spaceFill = R.layout.imgly_list_item_space_fill;
    /**
     * A view whose background draws the separator line; its length along the list is set when it
     * is bound.
     */
    public static int separator = R.layout.imgly_list_item_separator;
}
