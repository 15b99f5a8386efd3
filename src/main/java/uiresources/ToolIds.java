package uiresources;

/**
 * View ids of the text design option tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ToolIds {
    public static int quickOptionListView = R.id.quickOptionList;
}
