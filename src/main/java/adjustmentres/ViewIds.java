package adjustmentres;

/**
 * View ids of the adjustment tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ViewIds {
    public static int quickOptionList = R.id.quickOptionList;
    public static int seekSlider = R.id.imgly_seek_slider;
}
