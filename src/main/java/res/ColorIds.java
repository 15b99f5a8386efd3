package res;

/**
 * Title of the main menu. Despite the class name this is a string id (ToolDataBinding title).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int mainMenu = R.string.imgly_tool_title_main_menu;
}
