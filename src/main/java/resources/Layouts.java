package resources;

/**
 * Layouts of the editor activity.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Layouts {
    public static int editorActivity = R.layout.imgly_activity_editor;
}
