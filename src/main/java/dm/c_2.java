package dm;

/**
 * Title of the composition tools (CompositionToolRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class c_2 {
    public static int a = R.string.imgly_tool_title_composition;
}
