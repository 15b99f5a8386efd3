/*
 * Holds the R layout id of the main view in one static field.
 */
package app.resources;

public abstract class LayoutIds {
    /**
     * 主视图
     */
    public static int layoutMain = R.layout.layout_main;
}
