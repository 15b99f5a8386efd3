package textresources;

/**
 * View ids of the text option tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class PreviewIds {
    public static int quickOptionList = R.id.quickOptionList;
}
