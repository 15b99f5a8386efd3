package res;

/**
 * View ids of the tab bar layout.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int tabList = R.id.imgly_tab_list;
}
