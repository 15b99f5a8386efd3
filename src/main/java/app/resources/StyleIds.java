/*
 * Collects four R style ids, for default, text, dialog and toolbar, as static int fields.
 */
package app.resources;

public abstract class StyleIds {
    /**
     * 默认风格
     */
    public static int styleDefault = R.style.StyleDefault;

    /**
     * 文本风格
     */
    public static int styleText = R.style.StyleText;

    /**
     * 对话框风格
     */
    public static int styleDialog = R.style.StyleDialog;

    /**
     * 工具栏风格
     */
    public static int styleToolbar = R.style.StyleToolbar;
}
