package focusres;

/**
 * View ids of the focus tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FocusIds {
    public static int seekBar = R.id.imgly_seek_slider;
}
