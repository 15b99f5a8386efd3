package editorui;

/**
 * View ids of the menu panel and of the editor activity.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int menuList = R.id.imgly_menu_list;
    public static int quickOptionList = R.id.quickOptionList;
    public static int bottomBar = R.id.imgly_bottom_bar;
}
