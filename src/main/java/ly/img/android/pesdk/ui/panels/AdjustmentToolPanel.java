/*
 * Shows the color adjustment panel, where a list of adjustment options selects one value of
 * ColorAdjustmentSettings for a slider to edit, plus optional quick undo and redo items. The int
 * field seekMode drives everything: selectOption sets it, applySeekMode turns the settings value
 * into a slider value and animates the slider in or out, and onSeekChanged turns slider values
 * back into settings values. Edits are stored in HistoryState at the panel's own history level
 * through saveLocalState, which runs at the end of each drag and whenever the slider closes.
 * seekMode lives in the panel object, so an attach after an earlier detach selects that option
 * again.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adjustmentres.LayoutIds;
import adjustmentres.ViewIds;

import coreres.CoreViewIds;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AdjustmentItem;
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimationEndListener;

public class AdjustmentToolPanel extends AbstractToolPanel implements
    SeekSlider.SeekChangeListener,
    OptionAdapter.OnItemClickListener {

  /**
   * Both state models are fetched once here and kept for the panel's lifetime; applySeekMode and
   * onSeekChanged read and write settings directly.
   */
  public AdjustmentToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    settings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
    config = stateHandler.getStateModel(UiConfigAdjustment.class);
  }

  private static final int layoutResource = LayoutIds.adjustmentPanel;
  /**
   * 2 and 14 are the two modes that show no slider; each other handled value picks one setting in
   * applySeekMode and onSeekChanged.
   */
  private int seekMode = 2;

  private ColorAdjustmentSettings settings;
  private UiConfigAdjustment config;
  private ArrayList quickOptions;

  private RecyclerView quickOptionView;
  private HorizontalListView optionList;
  private SeekSlider seekSlider;

  private OptionAdapter optionAdapter;
  private OptionAdapter quickOptionAdapter;

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(final Context context, final View view) {
    super.onAttached(context, view);
    optionList = view.findViewById(CoreViewIds.optionList);

    optionAdapter = new OptionAdapter();

    // This local list shadows the optionList field, so the view is reached through this.optionList
    // below.
    List optionList = createOptionList();
    optionAdapter.setData(optionList);
    optionAdapter.setOnItemClickListener(this);
    this.optionList.setAdapter(optionAdapter);

    quickOptionView = (HorizontalListView) view.findViewById(ViewIds.quickOptionList);
    // The quick option list is optional in the layout; when it is missing, quickOptions stays null
    // and updateQuickOptionStates does nothing.
    if (quickOptionView != null) {
      quickOptionAdapter = new OptionAdapter();
      quickOptions = createQuickOptionList();
      quickOptionAdapter.setData(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new QuickOptionClickListener());
      quickOptionView.setAdapter(quickOptionAdapter);
    }

    seekSlider = view.findViewById(ViewIds.seekSlider);
    seekSlider.setAlpha(0);
    seekSlider.setOnSeekBarChangeListener(this);
    // Posted so the slider has been laid out and getHeight is real; it then waits hidden one
    // slider height below its place, which applySeekMode animates back to 0.
    seekSlider.post(new Runnable() {
      @Override
      public void run() {
        seekSlider.setAlpha(0f);
        seekSlider.setTranslationY(seekSlider.getHeight());
        if (quickOptionView != null) {
          quickOptionView.setTranslationY(seekSlider.getHeight());
        }
      }
    });

    // Restores the option that was open when the panel was last detached; the loop stops at the
    // first item whose value matches, and if none matches the slider stays hidden.
    if (seekMode != 2 && seekMode != 14) {
      for (int i = 0; i < optionList.size(); i++) {
        AdjustmentItem item = (AdjustmentItem) optionList.get(i);
        if (item.getValue() == seekMode) {
          optionAdapter.setSelection(item);
          this.optionList.smoothScrollToPosition(i);
          applySeekMode();
          return;
        }
      }
    }
  }

  protected ArrayList createOptionList() {
    return config.getOptionList();
  }

  /**
   * A redo toggle (value 1) is enabled only if HistoryState can redo at level 1, an undo toggle
   * (value 0) only if it can undo there; other quick items are left as they are.
   */
  protected void updateQuickOptionStates(HistoryState historyState) {
    if (quickOptions == null) {
      return;
    }

    for (Object inQuickOptionObject : quickOptions) {
      IntegerOptionItem item = (IntegerOptionItem) inQuickOptionObject;

      if (item instanceof ToggleOptionItem) {
        ToggleOptionItem toggleItem = (ToggleOptionItem) item;
        boolean enable = toggleItem.getValue() == 1 && historyState.canRedo(1)
            || toggleItem.getValue() == 0 && historyState.canUndo(1);
        toggleItem.setEnabled(enable);
        quickOptionAdapter.updateItem(toggleItem);
      }
    }
  }

  protected ArrayList createQuickOptionList() {
    return config.getQuickOptionList();
  }

  @Override
  protected void onDetached() {
    // Called when the panel view leaves the window; dropping the listener stops a late slider
    // event from writing into the settings.
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(null);
    }
  }

  /**
   * The base constructor calls this before this class's fields are set, so it must not touch
   * instance fields.
   */
  @Override
  protected Class[] getHistorySettings() {
    return new Class[]{
            ColorAdjustmentSettings.class
    };
  }

  protected class QuickOptionClickListener implements OptionAdapter.OnItemClickListener {

    @Override
    public void onItemClick(AdapterItem item) {
      onQuickOptionClick((IntegerOptionItem) item);
    }

    /**
     * Value 0 undoes and 1 redoes the history at this panel's level; any other value is ignored.
     */
    public void onQuickOptionClick(IntegerOptionItem item) {
      switch (item.getValue()) {
        case 0:
          undoLocalState();
          break;
        case 1:
          redoLocalState();
          break;
      }
    }
  }

  @Override
  protected Animator createShowAnimator(final View view) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(view, "translationY", optionList.getHeight(), 0)
    );
    set.addListener(new AnimationEndListener(view));
    // When the editor opens straight into this tool, the panel appears at once with a zero
    // duration instead of sliding in.
    UiStateMenu state = getStateHandler().getStateModel(UiStateMenu.class);
    // optionList is set in onAttached, which runs before the show animation is created, so its
    // height is known here.
    set.setDuration(
        "imgly_tool_adjustment".equals(state.getStartToolId())
            ? 0
            : ANIMATION_DURATION
    );
    return set;
  }

  @Override
  protected Animator createExitAnimator(final View view) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(view, "translationY", 0, optionList.getHeight())
    );
    set.addListener(new AnimationEndListener(view));
    set.setDuration(ANIMATION_DURATION);
    return set;
  }


  @Override
  public void onItemClick(AdapterItem item) {
    selectOption((AdjustmentItem) item);
  }

  protected void applySeekMode() {
    boolean isVisible;
    boolean isFade;
    float targetValue = 0f;
    // Any value without a case throws, so a new option value needs a case here and in
    // onSeekChanged.
    switch (seekMode) {
      default:
        throw new RuntimeException("Unsupported SeekMode " + seekMode);
      case 3:
        seekSlider.setSnapValue(0f);
        // Gamma is stored around 1 and the slider shows gamma - 1; the negative side is doubled,
        // so gamma 0.75 maps to -0.25 and then to -0.5, and onSeekChanged maps it back with 1
        // + p * 0.5.
        targetValue = settings.getGamma() - 1;
        isVisible = true;
        isFade = true;
        // The negative gamma range is mapped with half the step size
        if (targetValue <= 0) {
          targetValue = targetValue / 0.5f;
        }
        break;
      case 4:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getBrightness();
        isVisible = true;
        isFade = true;
        break;
      case 5:
        seekSlider.setSnapValue(0f);
        isVisible = true;
        isFade = true;
        targetValue = settings.getContrast();
        // Positive contrast is halved on the slider: contrast 1.0 shows as 0.5, and
        // onSeekChanged doubles it again.
        if (targetValue > 0) {
          targetValue = targetValue / 2;
        }
        break;
      case 6:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getSaturation();
        isVisible = true;
        isFade = true;
        break;
      case 7:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getClarity();
        isVisible = true;
        isFade = true;
        break;
      case 8:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getExposure();
        isVisible = true;
        isFade = true;
        break;
      case 9:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getHighlight();
        isVisible = true;
        isFade = true;
        break;
      case 10:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getBlacks();
        isVisible = true;
        isFade = true;
        break;
      case 12:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getWhites();
        isVisible = true;
        isFade = true;
        break;
      // Shadow is always halved on the slider: shadow 0.6 shows as 0.3, and onSeekChanged doubles
      // it back.
      case 11:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getShadow();
        isVisible = true;
        isFade = true;
        targetValue = targetValue / 2;

        break;
      case 13:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getSharpness();
        isVisible = true;
        isFade = true;
        break;
      case 15:
        seekSlider.setSnapValue(0f);
        targetValue = settings.getTemperature();
        isVisible = true;
        isFade = true;
        break;
      case 14:
      // Closing the slider stores the current settings as a history step before hiding it.
      case 2:
        saveLocalState();
        isVisible = false;
        isFade = false;
        targetValue = 0f;
        break;
    }

    // Progress is read before the range changes and set back after, so the value animation below
    // starts from the knob's current place in the new range.
    float fromValue = seekSlider.getPercentageProgress();

    AdjustmentItem item = config.getItem(seekMode);
    // A min that is not below max is logged and replaced by the default range -1 to 1, the same
    // range used when the config has no item for this mode.
    seekSlider.setSteps(1024);
    if (item != null) {
      float min = item.getMin();
      float max = item.getMax();
      if (min < max) {
        seekSlider.setMin(min);
        seekSlider.setMax(max);
      } else {
        Log.i("IMGLY", "Adjustment limit of " + item.getName() + "ignored because `min` is bigger "
            + "or equal `max`");
        seekSlider.setMin(-1f);
        seekSlider.setMax(1f);
      }
    } else {
      seekSlider.setMin(-1f);
      seekSlider.setMax(1f);
    }
    seekSlider.setPercentageProgress(fromValue);

    AnimatorSet animator = new AnimatorSet();
    animator.playTogether(
        ObjectAnimator.ofFloat(
            seekSlider, "value", seekSlider.getValue(), targetValue),
        ObjectAnimator.ofFloat(
            seekSlider, "alpha", seekSlider.getAlpha(), isFade ? 1f : 0f
        ),
        ObjectAnimator.ofFloat(
            seekSlider, "translationY", seekSlider.getTranslationY(), isVisible ? 0 : seekSlider
                .getHeight()
        ),
        ObjectAnimator.ofFloat(
            quickOptionView, "translationY", seekSlider.getTranslationY(), isVisible ? 0 : seekSlider
                .getHeight()
        )
    );

    // -1 means nothing covers the stage, the same value onBeforeDetach sets; otherwise this is the
    // slider's top once its translation reaches 0, e.g. screen y 1500 with translationY 120 gives
    // 1380.
    int bottomOfStage = -1;
    if (isVisible) {
      int[] coordinates = new int[2];
      seekSlider.getLocationOnScreen(coordinates);
      bottomOfStage = (int) (coordinates[1] - seekSlider.getTranslationY());
    }
    updateStageOverlapping(bottomOfStage);
    animator.addListener(new AnimationEndListener(seekSlider));
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.setDuration(ANIMATION_DURATION);
    animator.start();
  }

  @Override
  public void onSeekChanged(SeekSlider seekBar, float progressValue) {
    // Each case undoes the mapping from applySeekMode; modes 2 and 14 fall to default and change
    // nothing.
    switch (seekMode) {
      default:
        break;
      case 3:
        // Positive slider values add one-to-one and negative ones at half rate: 0.4 gives gamma
        // 1.4, -0.5 gives gamma 0.75.
        if (progressValue > 0) {
          settings.setGamma(1 + progressValue);
        } else {
          settings.setGamma(1 + progressValue * 0.5f);
        }
        break;
      case 11:
        settings.setShadow(progressValue * 2);
        break;
      case 9:
        settings.setHighlight(progressValue);
        break;
      case 5:
        settings.setContrast(progressValue > 0 ? progressValue * 2 : progressValue);
        break;
      case 7:
        settings.setClarity(progressValue);
        break;
      case 4:
        settings.setBrightness(progressValue);
        break;
      case 6:
        settings.setSaturation(progressValue);
        break;
      case 8:
        settings.setExposure(progressValue);
        break;
      case 15:
        settings.setTemperature(progressValue);
        break;
      case 12:
        settings.setWhites(progressValue);
        break;
      case 10:
        settings.setBlacks(progressValue);
        break;
      case 13:
        settings.setSharpness(progressValue);
        break;
    }
  }

  @Override
  public void onSeekFinished(SeekSlider seekBar, float progressValue) {
    // Only the end of a drag saves a history step, so one drag is one undo step however many
    // values it passed through.
    saveLocalState();
  }

  public void selectOption(AdjustmentItem item) {

    // The reset option clears all adjustments at once and leaves no option selected.
    if (item.getValue() == 14) {
      settings.resetAdjustments();
      optionAdapter.setSelection(null);
    }

    boolean isAlreadyOpen = seekMode == item.getValue();

    // Tapping the open option again closes the slider: with seekMode 4, tapping item 4 sets mode
    // 2, which saves the state and hides the slider.
    seekMode = !isAlreadyOpen ? item.getValue() : 2;

    if (isAlreadyOpen) {
      optionAdapter.setSelection(null);
    }

    applySeekMode();
  }
}
