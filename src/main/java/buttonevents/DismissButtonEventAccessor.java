package buttonevents;

import ly.img.android.pesdk.ui.widgets.buttons.ToolButtonCalls;

/**
 * The event table of the {@link DismissButton}: the tool stack changes, as for the other buttons of the title bar.
 */
public class DismissButtonEventAccessor extends ToolButtonCalls {
}
