/*
 * Maps UI state, tool panel, view holder, widget and button classes to twelve handler or accessor
 * instances, created once by the static initializer. Lookups match the exact Class, so a subclass
 * of any key needs its own entry.
 */
package app.factories;

import java.util.HashMap;

import buttonevents.ConfirmButton;
import buttonevents.ConfirmButtonEventAccessor;
import buttonevents.DismissButton;
import buttonevents.DismissButtonEventAccessor;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanelCalls;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.ui.model.state.UiStateEventAccessor;
import ly.img.android.pesdk.ui.model.state.UiStateMenuEventAccessor;

public abstract class UiRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        // Both state keys map to event accessors, and the menu state is a separate key from the
        // base UI state.
        factories.put(UiState.class, new UiStateEventAccessor());
        factories.put(UiStateMenu.class, new UiStateMenuEventAccessor());
        factories.put(ColorOptionToolPanel.class, new ColorOptionToolPanelCalls());
        factories.put(ColorViewHolder.class, new ly.img.android.pesdk.ui.viewholder.ColorViewHolderCalls());
        factories.put(EditorRootView.class, new ly.img.android.pesdk.ui.widgets.ExportProgressCallHandler());
        factories.put(ImgLyTitleBar.class, new ly.img.android.pesdk.ui.widgets.TitleBarCallHandler());
        factories.put(ProgressView.class, new ly.img.android.pesdk.ui.widgets.ProgressViewCallHandler());
        factories.put(ToolContainer.class, new ly.img.android.pesdk.ui.widgets.ToolStackCallHandler());
        // The accept and cancel buttons each get their own ToolButtonCalls instance, so the two
        // keys never share one handler object.
        factories.put(AcceptButton.class, new ly.img.android.pesdk.ui.widgets.buttons.ToolButtonCalls());
        // The confirm and dismiss buttons come from a different package than accept and cancel,
        // and each uses its own accessor type.
        factories.put(ConfirmButton.class, new ConfirmButtonEventAccessor());
        factories.put(CancelButton.class, new ly.img.android.pesdk.ui.widgets.buttons.ToolButtonCalls());
        factories.put(DismissButton.class, new DismissButtonEventAccessor());
    }
}
