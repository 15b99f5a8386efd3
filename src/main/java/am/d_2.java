package am;

/**
 * Titles of the text design tools (ObviLixToolRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class d_2 {
    public static int x = R.string.imgly_tool_title_text_design;
    public static int z = R.string.imgly_tool_title_text_design_options;
}
