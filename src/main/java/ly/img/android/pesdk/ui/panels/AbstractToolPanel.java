package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import inflater.ViewInflater;

import licensing.LicenseChecker;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorActivity2;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

import configuration.ToolType;

/**
 * The base class for all Tools.
 */
@Keep
public abstract class AbstractToolPanel {
  /**
   * This value is used for the animations of the panels.
   */
  protected static final int ANIMATION_DURATION = 300;
  /**
   * Sentinel level: the tool works on its parent's history level, and the save, revert and reset
   * helpers below then do nothing.
   */
  protected static final int USE_PARENT_HISTORY = -1;
  /**
   * Sentinel level: the tool works one level above the level of the tool before it in the menu.
   */
  protected static final int HIGHER_THEN_CHILD_HISTORY = -2;
  /**
   * Never null after construction; it is an empty array when getHistorySettings() returns null.
   */
  protected final Class<? extends Settings>[] historySettings;
  private final StateHandler stateHandler;
  // Global state object to update the stage overlapping
  private EditorShowState showState;
  // True while the tool is attached
  private boolean isActivated = false;
  private boolean isInitiated = false;

  /**
   * @param stateHandler the state handler of the editor
   */
  public AbstractToolPanel(StateHandler stateHandler) {
    this.stateHandler = stateHandler;
    showState = stateHandler.getStateModel(EditorShowState.class);
    // This virtual call runs inside the base constructor, before subclass fields are assigned, so
    // overrides must not read subclass instance fields.
    Class[] states = getHistorySettings();
    if (states != null) {
      historySettings = states;
    } else {
      historySettings = new Class[0];
    }
  }

  /**
   * The feature this tool needs a license for.
   *
   * @return the feature or null if the tool is not restricted
   */
  public ToolType feature() {
    return null;
  }

  /**
   * Check if the feature is not blocked by a license.
   *
   * @return {@code boolean} true if the feature is unlocked to use.
   */
  public final boolean allowedByLicense() {
    if (feature() == null) {
      return true;
    } else {
      return stateHandler.isLicensed(feature());
    }
  }

  /**
   * This will attach the tool to the view is marked by {@link AbstractToolPanel#getLayoutResource()}
   * and add it to the given container.
   *
   * @param fragmentBody in witch the tool shall attached
   * @return The view which was created
   */
  @Keep
  public final View attach(ViewGroup fragmentBody) {
    // A tool whose feature is not licensed goes through LicenseChecker before any view is built.
    if (!allowedByLicense()) {
      LicenseChecker.requireFeature(feature());
    }
    uiDensity = fragmentBody.getResources().getDisplayMetrics().density;
    isActivated = true;

    parentView = fragmentBody;
    // The view is reused across attaches until removeToolView() or onDetachedFromWindow() clears
    // it.
    ToolPanelView reusedView = toolView;
    if (toolView == null) {
      toolView = new ToolPanelView(this, fragmentBody.getContext(), getLayoutResource());
      // Force to add the panel with wrap content to the bottom of the view placeholder.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      toolView.setLayoutParams(params);
    }

    // A view can have only one parent, and addView throws otherwise, so a reused view is first
    // taken out of its old container.
    ToolPanelView view = toolView;
    if (view.getParent() instanceof ViewGroup) {
      // Leaving the window clears the panel's references, so they are set again below.
      ((ViewGroup) view.getParent()).removeView(view);
    }
    toolView = view;
    parentView = fragmentBody;

    parentView.addView(toolView);
    // It stays hidden until the posted attach handling has run and the show animation makes it
    // visible.
    toolView.setVisibility(View.INVISIBLE);
    if (reusedView != null) {
      // A reused view was inflated before, so no inflate callback starts the attach handling.
      callAttached(fragmentBody.getContext(), toolView);
    }
    return toolView;
  }

  protected void preAttach(final Context context, final View view) {}

  /**
   * Posts the attach handling to the view. After that
   * {@link AbstractToolPanel#onAttached(Context, View)} is called and the show animation starts.
   *
   * @param context the current context
   * @param view    the view which should be shown
   */
  protected final void callAttached(final Context context, final View view) {
    // Posting defers the setup until after the view is laid out, so animators that use view
    // heights get real sizes.
    view.post(() -> {
      onPanelPosted(view, context);
    });
  }

  @CallSuper
  private void onPanelPosted(final View view, final Context context) {
    // The order matters: the subclass sets up, the initial state is saved, the panel counts as
    // initiated, and only then is refresh() called.
    view.setVisibility(View.GONE);
    onAttached(context, view);
    saveInitialState();
    isInitiated = true;
    refresh();
    // The second post starts the animation after the layout changes made in onAttached have been
    // applied.
    view.post(() -> {
      showToolAnimated(view);
    });
  }

  @CallSuper
  private void showToolAnimated(final View view) {
    // A panel detached before its show came due is neither shown nor registered for events.
    if (!isActivated) {
      return;
    }
    // A running exit animation is cancelled so two animators never drive the same view.
    if (currentAnimator != null) {
      currentAnimator.cancel();
    }
    view.setVisibility(View.VISIBLE);

    Animator anim = createShowAnimator(view);
    anim.start();
    currentAnimator = anim;

    if (stateHandler != null) {
      stateHandler.attachPanel(this);
    }
  }

  /**
   * This will be called after the view with {@link AbstractToolPanel#getLayoutResource()} is inflated.
   * The given view is the tool view.
   *
   * @param context to get resources from
   * @param view    wich is inflated from layout
   */
  @CallSuper
  protected void onAttached(final Context context, final View view) {
  }

  /**
   * Return the layout which is used to inflate the tool view
   *
   * @return the layout resource
   */
  @LayoutRes
  @Keep
  protected abstract int getLayoutResource();

  protected float uiDensity;

  /**
   * Detaches the tool if it is attached and calls {@link AbstractToolPanel#onDetach()}.
   *
   * @see AbstractToolPanel#onDetach()
   */
  @Keep
  public final void detach(boolean applyChangesAnimated) {
    // A second detach, or a detach before attach, does nothing.
    if (!isAttached()) {
      return;
    }

    if (stateHandler != null) {
      stateHandler.detachPanel(this);
    }

    // This is cleared before the delayed removal, and removeToolView() only takes the view out
    // while it stays false, so attaching again during the exit animation keeps the view.
    isActivated = false;
    if (parentView != null) {
      // The removal waits for the exit animation's duration, which onBeforeDetach returns, or for
      // 0 ms when there is no animation.
      toolView.postDelayed(
          () -> {
            removeToolView();
          },
          onBeforeDetach(toolView, applyChangesAnimated));
    }
    onDetach();
  }

  /**
   * Check if the tool can be detachable
   *
   * @return if the tool can detach
   */
  public boolean canDetach() {
    return true;
  }

  private void removeToolView() {
    if (parentView != null && !isActivated) {
      parentView.removeView(toolView);
      parentView = null;
      toolView = null;
    }
  }

  /**
   * This event is called if the user leave the current tool<br/>
   * This function needs a base class call at last!
   *
   * @see AbstractToolPanel#onDetached()
   */
  @CallSuper
  protected int onBeforeDetach(
      final View view,
      boolean applyChangesAnimated) {
    // When the flag is false the changes are written to the parent level; when it is true they are
    // reverted.
    if (!applyChangesAnimated) {
      saveEndState();
    } else {
      revertChanges();
    }
    // Level and redo level go back to this tool's level, dropping redo entries made inside the
    // tool.
    resetLevelHistory();
    // -1 clears the stage overlap that a subclass may have set.
    updateStageOverlapping(-1);
    // If the panel never got initiated, no exit animator is created, and the duration of the
    // cancelled animator is still returned.
    Animator anim = currentAnimator;
    if (currentAnimator != null) {
      currentAnimator.cancel();
    }
    if (isInitiated) {
      // Exceptions from the subclass animator are printed and swallowed, so the detach still goes
      // ahead.
      try {
        anim = createExitAnimator(view);
        anim.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    currentAnimator = anim;
    isInitiated = false;
    // Duration in ms as an int, for example 300 for ANIMATION_DURATION, used as the removal delay.
    return anim != null ? (int) anim.getDuration() : 0;
  }

  /**
   * Can be overridden by the child class to react to a prevented detach.
   *
   * @param tryReverseDirection the direction flag of the prevented detach
   */
  public void onDetachPrevented(Boolean tryReverseDirection) {
  }

  /**
   * This is called when the panel gets detached.
   *
   * @see AbstractToolPanel#onDetached()
   */
  @CallSuper
  public void onDetach() {
  }

  /**
   * This is the view which shows the tool<br/>
   * It is created from the layout of
   * {@link AbstractToolPanel#getLayoutResource()}
   *
   * @return the instance view which is attached to this context
   */
  public View getPanelView() {
    return toolView;
  }

  protected abstract void onDetached();

  /**
   * Create or return the entering animation for the current tool.
   *
   * @param view the currently displayed view
   * @return the created animator
   */
  protected abstract Animator createShowAnimator(View view);

  private Animator currentAnimator;

  /**
   * Create or return the exiting animation to leave the current tool.
   *
   * @param view the currently displayed view
   * @return the created animator
   */
  protected abstract Animator createExitAnimator(View view);

  /**
   * Get the context in witch you added the tool to the view
   *
   * @return the current activity
   */
  @NonNull
  public EditorActivity2 getActivity() {
    // Only valid while the tool view exists, and its context must be an EditorActivity2.
    return (EditorActivity2) toolView.getContext();
  }

  /**
   * The configuration object for current asset
   *
   * @return return the config with current settings
   */
  @NonNull
  public AssetConfig getConfig() {
    return stateHandler.getStateModel(AssetConfig.class);
  }

  protected Class[] getHistorySettings() {
    return new Class[0];
  }

  /**
   * Restore the complete local state, just of the current tool!
   */
  public void redoLocalState() {
    getHistoryState().redo(calculateHistoryLevel());
  }

  /**
   * Save the complete local state, just of the current tool!
   */
  public void saveLocalState() {
    getHistoryState().saveState(calculateHistoryLevel(), historySettings);
  }

  /**
   * Undo the complete local state, just of the current tool!
   */
  public void undoLocalState() {
    int sectionHistory = calculateHistoryLevel();
    HistoryState historyState = getHistoryState();
    historyState.undo(sectionHistory, historySettings);
    historyState.applyLevel(sectionHistory);
  }

  /**
   * Revert all changes to the initial state.
   * {@link AbstractToolPanel#revertToInitialState()}
   */
  public void revertChanges() {
    revertToInitialState();
  }

  /**
   * Refresh the whole tool.
   * Can be override if changes via settings needs some action.
   */
  public void refresh() {
    // Can be overridden
  }

  /**
   * This will be save the current state.
   */
  protected void saveEndState() {
    if (historySettings == null) {
      return;
    }
    // The end state is stored one level below this tool's level, so a tool at level 2 commits into
    // level 1; a tool at level 0 saves nothing.
    if (toolHistoryLevel != USE_PARENT_HISTORY) {
      int beforeEnd = calculateHistoryLevel();
      if (beforeEnd >= 1) {
        getHistoryState().saveState(beforeEnd - 1, historySettings);
      }
    }
  }

  protected void saveInitialState() {
    // The current settings go to the level below, and the same settings are captured at this
    // tool's level as its starting point, so level 1 writes 0 and captures 1.
    if (toolHistoryLevel != USE_PARENT_HISTORY) {
      int beforeEnd = calculateHistoryLevel();
      if (beforeEnd >= 1) {
        HistoryState historyState = getHistoryState();
        historyState.saveSettings(beforeEnd - 1, historySettings);
        historyState.saveState(beforeEnd, historySettings);
      }
    }
  }

  /**
   * This will reset the state back to the initial state, that was before the begin of the tool
   */
  protected void revertToInitialState() {
    if (historySettings == null) {
      return;
    }
    if (toolHistoryLevel != USE_PARENT_HISTORY) {
      int beforeStart = calculateHistoryLevel();
      getHistoryState().revertTo(beforeStart);
    }
  }

  protected final void resetLevelHistory() {
    if (toolHistoryLevel != USE_PARENT_HISTORY) {
      int beforeStart = calculateHistoryLevel();
      HistoryState historyState = getHistoryState();
      historyState.setLevel(beforeStart);
      historyState.setRedoLevel(beforeStart);
    }
  }

  protected HistoryState getHistoryState() {
    return stateHandler.getStateModel(HistoryState.class);
  }

  /**
   * Use the given parent value from the current history level
   *
   * @see AbstractToolPanel#calculateMenuHistoryLevel()
   * @see AbstractToolPanel#calculateHistoryLevel()
   * @see AbstractToolPanel#getHistoryLevel()
   * @see AbstractToolPanel#USE_PARENT_HISTORY
   * @see AbstractToolPanel#HIGHER_THEN_CHILD_HISTORY
   * @see AbstractToolPanel#toolHistoryLevel
   */
  protected int getHistoryLevel() {
    return HIGHER_THEN_CHILD_HISTORY;
  }

  /**
   * This is set during base construction through the virtual getHistoryLevel(), before subclass
   * fields exist.
   */
  protected int toolHistoryLevel = getHistoryLevel();
  /**
   * Any negative value means the level has not been computed yet.
   */
  private int calculatedHistoryLevel = -999;

  /**
   * Calculate the effective history level. This can be a absolute level or relative to the parent
   * level of the tool. <br/>
   *
   * @return the level which will be used by this tool
   */
  private int calculateHistoryLevel() {
    // Only the relative results are cached, and nothing shown resets the cache, so the first
    // computed level stays for this panel's lifetime.
    if (calculatedHistoryLevel < 0) {
      int container = getHistoryLevel();
      switch (container) {
        case HIGHER_THEN_CHILD_HISTORY:
          calculatedHistoryLevel = calculateMenuHistoryLevel() + 1;
          break;
        case USE_PARENT_HISTORY:
          calculatedHistoryLevel = calculateMenuHistoryLevel();
          break;
        default:
          // A non-negative level from getHistoryLevel() is absolute, and it is returned as is
          // without caching.
          return container;
      }
    }
    return calculatedHistoryLevel;
  }

  /**
   * Get the history level from the menu
   *
   * @see UiStateMenu#getPreviousToolEntry(AbstractToolPanel)
   * @see AbstractToolPanel#calculateHistoryLevel()
   * @see AbstractToolPanel#getHistoryLevel()
   */
  private int calculateMenuHistoryLevel() {
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    UiStateMenu.ToolEntry parentToolEntry = menu.getPreviousToolEntry(this);
    if (parentToolEntry != null) {
      // This recurses up the chain of previous tools; the first tool gets 0, so with the default
      // setting it works on level 1, the next on 2, and so on.
      return parentToolEntry.toolPanel.calculateHistoryLevel();
    } else {
      return 0;
    }
  }

  /**
   * Get the state handler.
   */
  public StateHandler getStateHandler() {
    return stateHandler;
  }

  public boolean isAcceptable() {
    return true;
  }

  /**
   * Whether the tool can be cancelled.
   */
  public boolean isCancelable() {
    return true;
  }

  public void updateStageOverlapping(int offset) {
    if (showState != null) {
      showState.setStageOverlap(offset);
    }
  }

  @Deprecated
  public boolean isInited() {
    return isInitiated();
  }

  public boolean isInitiated() {
    // Both checks fail once the view has left its window, because onDetachedFromWindow() nulls
    // toolView.
    return toolView != null && isInitiated;
  }

  public boolean isAttached() {
    return toolView != null && isActivated;
  }

  /**
   * Use this to check if the panel is ready to use.
   *
   * @return if the panel is ready to use.
   */
  public boolean isReady() {
    return isAttached() && isInitiated();
  }

  /**
   * The support fragment manger
   *
   * @return the loaded manager or null
   */
  @Nullable
  public FragmentManager getSupportFragmentManager() {
    final FragmentActivity fragmentActivity = getActivity();

    if (fragmentActivity == null) {
      return null;
    }
    return fragmentActivity.getSupportFragmentManager();
  }

  /**
   * Equality and hash go by exact class only, so any two panels of the same class count as equal,
   * whatever their state.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    return getClass().equals(obj.getClass());
  }

  @Override
  public String toString() {
    return getClass().getName();
  }

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  /**
   * This view holds the inflated layout of a tool panel.
   *
   * @see AbstractToolPanel
   */
  @SuppressLint("ViewConstructor")
  public static class ToolPanelView extends RelativeLayout implements ViewInflater.InflateListener {
    private final AbstractToolPanel panel;

    public ToolPanelView(AbstractToolPanel panel, Context context, int layoutResource) {
      super(context);
      this.panel = panel;
      ViewInflater inflater = new ViewInflater(EditorActivity2.fromContext(getContext()));
      inflater.inflate(layoutResource, this, this);
    }

    public AbstractToolPanel getPanel() {
      return panel;
    }

    @CallSuper
    @Override
    protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Clearing the panel's references makes the next attach inflate a fresh view.
      panel.onDetached();
      panel.toolView = null;
      panel.parentView = null;
    }

    @Override
    public void onViewInflated(View view, int viewId, ViewGroup viewGroup) {
      // preAttach sees the inflated view before it is added; callAttached runs after it is in the
      // hierarchy.
      panel.preAttach(getContext(), view);
      viewGroup.addView(view);
      panel.callAttached(getContext(), this);
    }
  }

  protected ToolPanelView toolView;
  protected ViewGroup parentView;
}
