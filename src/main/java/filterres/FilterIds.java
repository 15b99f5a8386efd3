package filterres;

/**
 * View ids of the filter tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FilterIds {
    public static int seekBar = R.id.imgly_seek_slider;
}
