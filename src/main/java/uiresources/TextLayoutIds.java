package uiresources;

/**
 * Layout of the text design option tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class TextLayoutIds {
    public static int pesdk_text_design_options_panel = R.layout.pesdk_text_design_options_panel;
}
