package textdesignui;

/**
 * View ids of the legacy text design tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class TextLayoutViewIds {
    public static int labelText = R.id.imgly_text_design_input;
    public static int contentLayout = R.id.imgly_text_design_content;
    public static int inputGroups = R.id.imgly_text_design_list;
    public static int editorContainer = R.id.imgly_text_design_editor_container;
}
