package resources;

/**
 * View ids of the editor activity layout.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int editorRoot = R.id.imgly_editor_root;
}
