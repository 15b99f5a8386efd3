package vl;

/**
 * Item layouts of the blend mode and overlay items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ViewHolderLayouts {
    public static int a = R.layout.imgly_list_item_blend_mode;
    public static int b = R.layout.imgly_list_item_overlay;
    public static int c = R.layout.imgly_list_item_overlay_none;
}
