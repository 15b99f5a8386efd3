package buttonevents;

import ly.img.android.pesdk.ui.widgets.buttons.ToolButtonCalls;

/**
 * The event table of the {@link ConfirmButton}: the tool stack changes, as for the other buttons of the title bar.
 */
public class ConfirmButtonEventAccessor extends ToolButtonCalls {
}
