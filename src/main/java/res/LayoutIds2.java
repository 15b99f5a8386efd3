package res;

/**
 * Layout of the tab bar.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds2 {
    public static int tabBar = R.layout.imgly_widget_tab_bar;
}
