/*
 * Shows the main editor menu and an optional row of quick toggle options, and records undo history
 * at level 0 for the settings classes it lists. onAttached fills the main list from
 * UiConfigMainMenu. If the layout has a quick option list, it wraps the configured item source in
 * a FilteredList whose filter asks isItemEnabled. A main item click replaces the current tool by
 * its identifier, while a quick option click runs undo, redo, preview, mute or background removal
 * through MenuItemClickHandler. refreshItemStates sets each toggle's on state from history, trim,
 * video and background removal state, and activatePanel and deactivatePanel re-run the filter so
 * option 4 is listed only while active.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import editorui.LayoutIds;
import editorui.LayoutIds2;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Objects;

import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.DefaultItem;
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimationEndListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import panelitems.FilteredList;

import calls.SafeCall;

/**
 * The panel itself is the click listener of the main menu list.
 */
public class MenuToolPanel extends AbstractToolPanel implements OptionAdapter.OnItemClickListener {
  private static final int layoutResource = LayoutIds2.menuToolPanel;
  private final UiStateMenu menuState;
  private final UiConfigMainMenu menuConfig;
  private final VideoState videoState;
  private final TrimSettings trimSettings;
  private RecyclerView menuList;
  private FilteredList menuItems;
  private OptionAdapter menuAdapter;
  private final HistoryState historyState;
  /**
   * Decides whether option 4 passes the filter; changed only by activatePanel and deactivatePanel.
   */
  private boolean active = false;

  @Override
  protected Animator createExitAnimator(View toolPanel) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(toolPanel, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(toolPanel, "translationY", 0f, toolPanel.getHeight())
    );
    animatorSet.addListener(new AnimationEndListener(toolPanel));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(View toolPanel) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(toolPanel, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(toolPanel, "translationY", toolPanel.getHeight(), 0f)
    );
    animatorSet.addListener(new AnimationEndListener(toolPanel));
    // A duration of 0 makes the panel appear at once at its end values.
    animatorSet.setDuration(0);
    return animatorSet;
  }

  @Override
  protected int getHistoryLevel() {
    return 0;
  }

  @Override
  protected Class[] getHistorySettings() {

    // Settings classes that are missing at runtime resolve to null and are dropped
    ArrayList<Class> classList = new ArrayList<>();
    // Each class literal sits in its own static method, so it is resolved inside the SafeCall
    // call.
    classList.add(SafeCall.call(MenuToolPanel::getTransformSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getColorAdjustmentSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getFilterSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getAudioOverlaySettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getBackgroundRemovalSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getTrimSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getLayerListSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getFocusSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getOverlaySettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getFrameSettingsClass));
    classList.add(SafeCall.call(MenuToolPanel::getBrushSettingsClass));
    classList.removeIf(Objects::isNull);
    return classList.toArray(new Class[0]);
  }

  private static Class getTransformSettingsClass() {
    return TransformSettings.class;
  }

  private static Class getFrameSettingsClass() {
    return FrameSettings.class;
  }

  private static Class getBrushSettingsClass() {
    return BrushSettings.class;
  }

  private static Class getColorAdjustmentSettingsClass() {
    return ColorAdjustmentSettings.class;
  }

  private static Class getFilterSettingsClass() {
    return FilterSettings.class;
  }

  private static Class getAudioOverlaySettingsClass() {
    return AudioOverlaySettings.class;
  }

  private static Class getBackgroundRemovalSettingsClass() {
    return BackgroundRemovalSettings.class;
  }

  private static Class getTrimSettingsClass() {
    return TrimSettings.class;
  }

  private static Class getLayerListSettingsClass() {
    return LayerListSettings.class;
  }

  private static Class getFocusSettingsClass() {
    return FocusSettings.class;
  }

  private static Class getOverlaySettingsClass() {
    return OverlaySettings.class;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, View rootView) {
    super.onAttached(context, rootView);

    UiConfigMainMenu menuConfig = getStateHandler().getStateModel(UiConfigMainMenu.class);

    HorizontalListView menuList = rootView.findViewById(LayoutIds.menuList);
    OptionAdapter adapter = new OptionAdapter();
    // The main list shows the configured item list and sends its clicks to onItemClick.
    adapter.setData(menuConfig.getItemList());
    adapter.setOnItemClickListener(this);
    menuList.setAdapter(adapter);

    // The quick option list is optional in the layout; without it menuItems and menuAdapter stay
    // null and the refresh methods do nothing.
    this.menuList = rootView.findViewById(LayoutIds.quickOptionList);
    if (this.menuList != null) {
      this.menuAdapter = new OptionAdapter();
      FilteredList list = new FilteredList();
      list.setSource(createItemFilter());
      // The filter runs again on each refresh, which is how option 4 appears and disappears.
      list.setFilter(item -> isItemEnabled((IntegerOptionItem) item));
      menuItems = list;
      this.menuAdapter.setData(menuItems);
      this.menuAdapter.setOnItemClickListener(new MenuItemClickHandler());
      this.menuList.setAdapter(menuAdapter);
    }

    // Sets the toggles' initial on states.
    refreshItemStates();
  }

  @Override
  protected void onDetached() {
  }

  /**
   * Supplies the source the FilteredList draws from; a subclass can override it.
   */
  protected DataSourceArrayList createItemFilter() {
    return menuConfig.getItemSource();
  }

  // Only the background removal option (4) depends on whether the panel is active
  private boolean isItemEnabled(IntegerOptionItem item) {
    // Any value other than 4 always passes. For 4, a ToggleOptionItem first takes the background
    // removal state as its on state, and the item then passes only while active.
    if (4 != item.getValue()) {
      return true;
    } else if (item instanceof ToggleOptionItem) {
      boolean isOn = false;
      try {
        // If the BackgroundRemovalSettings class is missing, isOn stays false.
        isOn = getStateHandler().getStateModel(BackgroundRemovalSettings.class).getRemoveBackground();
      } catch (NoClassDefFoundError e) {
      }
      ((ToggleOptionItem) item).setEnabled(isOn);
    }

    return active;
  }

  @Override
  public void onItemClick(AdapterItem adapterItem) {
    setSelectedMenuItem((DefaultItem) adapterItem);
  }

  public void updateVisibility(UiStateMenu stateMenu) {
    if (this.menuList != null) {
      // Quick options show only while this panel is the current tool panel; INVISIBLE keeps their
      // space in the layout.
      this.menuList.setVisibility(stateMenu.getCurrentToolPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public void setSelectedMenuItem(DefaultItem menuItem) {
    // Null is ignored; otherwise the current tool is replaced by the tool with the item's
    // identifier.
    if (menuItem != null) {
      menuState.replaceWithToolById(menuItem.getIdentifier());
    }
  }

  public void onRedo() {
    redoLocalState();
  }

  public void onUndo() {
    undoLocalState();
  }

  protected void refreshItemStates() {
    // Values map to on states: 0 when undo is possible at level 0, 1 when redo is possible, 3 when
    // muted, 2 when canPreview is true; other values are off. Each toggle is then pushed to the
    // adapter.
    if (menuItems != null) {
      for (IntegerOptionItem item : (AbstractCollection<IntegerOptionItem>)menuItems) {
        if (item instanceof ToggleOptionItem) {
          ToggleOptionItem item1 = (ToggleOptionItem) item;
          boolean isOn = (item1.getValue() == 0 && historyState.canUndo(0))
              || (item1.getValue() == 1 && historyState.canRedo(0))
              || (item1.getValue() == 3 && trimSettings.isMuted())
              || (item1.getValue() == 2 && videoState.canPreview());
          // Value 4 takes the background removal state instead; if that class is missing the
          // expression above stands, which is false for 4.
          if (item1.getValue() == 4) {
            try {
              isOn = getStateHandler().getStateModel(BackgroundRemovalSettings.class).getRemoveBackground();
            } catch (NoClassDefFoundError e) {
            }
          }
          item1.setEnabled(isOn);
          menuAdapter.updateItem(item1);
        }
      }
    }
  }

  protected void activatePanel() {
    // The items are refiltered and redrawn only when the state changes, so repeated calls do
    // nothing.
    if (!active) {
      active = true;

      if (menuItems != null) {
        menuItems.refresh();
        if (menuAdapter != null) {
          menuAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  protected void deactivatePanel() {
    // Mirrors activatePanel: refiltering with active false drops option 4 from the list.
    if (active) {
      active = false;

      if (menuItems != null) {
        menuItems.refresh();
        if (menuAdapter != null) {
          menuAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  public MenuToolPanel(StateHandler stateHandler) {
    // All state models are fetched once here, before onAttached runs.
    super(stateHandler);
    this.menuState = stateHandler.getStateModel(UiStateMenu.class);
    this.menuConfig = stateHandler.getStateModel(UiConfigMainMenu.class);
    this.videoState = stateHandler.getStateModel(VideoState.class);
    this.trimSettings = stateHandler.getStateModel(TrimSettings.class);
    this.historyState = stateHandler.getStateModel(HistoryState.class);
  }

  /**
   * Handles quick option clicks: values 0 to 4 each run one action, and any other value does
   * nothing.
   */
  protected class MenuItemClickHandler implements OptionAdapter.OnItemClickListener {

    public void handleItemAction(IntegerOptionItem item) {
      switch (item.getValue()) {
        case 0:
          MenuToolPanel.this.onUndo();
          break;
        case 1:
          MenuToolPanel.this.onRedo();
          break;
        case 3:
          // Flips the mute flag, which refreshItemStates shows as the on state of option 3.
          trimSettings.setMuted(!trimSettings.isMuted());
          break;
        case 2:
          // When canPreview is true the preview stops, otherwise it starts; refreshItemStates uses
          // the same check for option 2.
          if (videoState.canPreview()) {
            videoState.stopPreview();
          } else {
            videoState.startPreview();
          }
          break;
        case 4:
          try {
            // Toggles background removal and then saves a history state at this panel's level with
            // historySettings; if the settings class is missing, neither step happens.
            getStateHandler().getStateModel(BackgroundRemovalSettings.class).toggleRemoveBackground();
            getHistoryState().saveState(getHistoryLevel(), historySettings);
          } catch (NoClassDefFoundError e) {
          }
          break;
      }
    }

    @Override
    public void onItemClick(AdapterItem view) {
      this.handleItemAction((IntegerOptionItem) view);
    }
  }
}
