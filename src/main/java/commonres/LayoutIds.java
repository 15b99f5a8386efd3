package commonres;

/**
 * Shared view ids of the tool panels.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int optionList = R.id.optionList;
}
