/*
 * Turns the brush layer into a paint surface while the panel is attached, and offers two option
 * lists and one value slider. Taps in either list go to handleOption, which acts on the item's
 * integer value. Size and hardness share one SeekSlider, whose drags write straight into
 * BrushSettings and save one history step on release. Delete and bring-to-front change the
 * painting and save a step at once. The public update methods sync item state with the settings
 * and skip the adapters until onAttached has built them. Edit mode goes on in onAttached and off
 * in onBeforeDetach, after any pending stroke is committed.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import brushresources.BrushLayoutIds;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BrushColorItem;
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimationEndListener;

/**
 * The brush tool: while it is open the user paints on the image (the brush layer is in edit mode).
 * The options pick the colour (in the brush colour tool) or show a slider for the brush size or
 * hardness; the quick options delete the painting, bring it to the front, and undo or redo at the
 * tool's own history level 1.
 */
public class BrushToolPanel extends AbstractToolPanel implements OptionAdapter.OnItemClickListener, SeekSlider.SeekChangeListener {
    /**
     * handleOption compares IntegerOptionItem values from the brush config lists against these
     * constants. None of them is 0, because sliderOption uses 0 to mean no slider.
     */
    private static final int OPTION_HARDNESS = 1;
    private static final int OPTION_REDO = 2;
    private static final int OPTION_UNDO = 3;
    private static final int OPTION_COLOR = 4;
    private static final int OPTION_SIZE = 5;
    private static final int OPTION_TO_FRONT = 6;
    private static final int OPTION_DELETE = 7;

    /**
     * Read once from the state handler in the constructor; all later reads and writes of brush
     * values go through these.
     */
    private final BrushSettings brushSettings;
    private final LayerListSettings layerSettings;
    private final UiConfigBrush brushConfig;

    /**
     * All of these stay null until onAttached runs. For that reason the update methods check
     * quickItems or mainAdapter first, and the animators depend on mainList.
     */
    private HorizontalListView mainList, quickList;
    private OptionAdapter mainAdapter, quickAdapter;
    private ArrayList<IntegerOptionItem> quickItems;
    private SeekSlider seekSlider;

    /**
     * The option whose value the slider edits: OPTION_SIZE, OPTION_HARDNESS, or 0 for none.
     */
    private int sliderOption = 0;

    public BrushToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getStateModel(BrushSettings.class);
        layerSettings = stateHandler.getStateModel(LayerListSettings.class);
        brushConfig = stateHandler.getStateModel(UiConfigBrush.class);
    }

    @Override
    protected int getLayoutResource() {
        return BrushLayoutIds.brushToolPanel;
    }

    @Override
    protected int getHistoryLevel() {
        // The undo and redo options work on this level.
        return 1;
    }

    /**
     * Both models are recorded in the history, so an undo at level 1 restores the brush values and
     * the layer list together.
     */
    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{
                BrushSettings.class,
                LayerListSettings.class
        };
    }

    /**
     * Slides by the height of the main option list, not of the whole panel view, and reads
     * mainList, so onAttached must have run first.
     */
    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(view, "translationY", mainList.getHeight(), 0)
        );
        animatorSet.addListener(new AnimationEndListener(view));
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }

    /**
     * Mirror of the show animator: fades out and slides down by the main list's height.
     */
    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, mainList.getHeight())
        );
        animatorSet.addListener(new AnimationEndListener(view));
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        seekSlider = view.findViewById(BrushLayoutIds.seekBar);
        mainList = view.findViewById(BrushLayoutIds.optionList);
        quickList = view.findViewById(BrushLayoutIds.quickOptionList);

        // The brush layer paints only while it is in edit mode.
        brushSettings.setInEditMode(true);

        seekSlider.setOnSeekBarChangeListener(this);
        // The slider starts hidden at alpha 0, so the first showSlider fades it in from fully
        // transparent.
        seekSlider.setAlpha(0);
        seekSlider.setVisibility(View.INVISIBLE);

        mainAdapter = new OptionAdapter();
        mainAdapter.setData(brushConfig.getActionList());
        mainAdapter.setOnItemClickListener(this);
        mainList.setAdapter(mainAdapter);

        // Kept as a field because updateHistoryOptions and updateLayerOptions walk it to find the
        // toggle items.
        quickItems = brushConfig.getQuickOptionList();
        quickAdapter = new OptionAdapter();
        quickAdapter.setData(quickItems);
        quickAdapter.setOnItemClickListener(this);
        quickList.setAdapter(quickAdapter);

        // Runs once both adapters exist, so the colour, bring-to-front and undo/redo items show
        // the current state as soon as the panel opens.
        updateColorOption();
        updateLayerOptions();
        updateHistoryOptions(getHistoryState());
    }

    @Override
    protected int onBeforeDetach(View view, boolean withAnimation) {
        // A stroke still in progress belongs to this tool's edit.
        brushSettings.getPainting().commitPending();
        brushSettings.setInEditMode(false);
        return super.onBeforeDetach(view, withAnimation);
    }

    @Override
    protected void onDetached() {
        // Only the slider listener is removed here; both adapters still hold this panel as their
        // click listener.
        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onItemClick(AdapterItem item) {
        // Every item in both lists must be an IntegerOptionItem, or this cast throws.
        handleOption((IntegerOptionItem) item);
    }

    public void handleOption(IntegerOptionItem item) {
        // Values not listed here do nothing. For example, with the size slider open (sliderOption
        // 5), a tap on size gives showSlider(0) and hides it, while a tap on hardness gives
        // showSlider(1) and swaps range and value.
        switch (item.getValue()) {
            case OPTION_COLOR:
                // The slider is closed before the colour tool is pushed on top of this panel by
                // its id.
                showSlider(0);
                getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_brush_color");
                break;
            case OPTION_SIZE:
            case OPTION_HARDNESS:
                // Choosing the option of the open slider again closes it.
                showSlider(sliderOption == item.getValue() ? 0 : item.getValue());
                break;
            case OPTION_UNDO:
                // Undo and redo move through level 1 without saving a new step.
                undoLocalState();
                break;
            case OPTION_REDO:
                redoLocalState();
                break;
            case OPTION_TO_FRONT:
                brushSettings.bringToFront();
                // Each one-shot change saves its own history step, so it can be undone on its own.
                saveLocalState();
                break;
            case OPTION_DELETE:
                brushSettings.getPainting().clear();
                saveLocalState();
                break;
        }
    }

    /**
     * Shows the slider for the size or hardness option with its range and current value, or hides
     * it for 0.
     */
    private void showSlider(int option) {
        sliderOption = option;
        boolean visible = option != 0;
        // For option 0, range and value are left as they were, and only the fade-out runs.
        if (option == OPTION_SIZE) {
            seekSlider.setRange(brushConfig.getMinimumSize(), brushConfig.getMaximumSize());
            seekSlider.setValue(brushSettings.getBrushSize());
        } else if (option == OPTION_HARDNESS) {
            seekSlider.setRange(brushConfig.getMinimumHardness(), brushConfig.getMaximumHardness());
            seekSlider.setValue(brushSettings.getBrushHardness());
        }
        // The slider is made visible even when hiding. The fade starts from the current alpha, so
        // a fade broken off midway goes on from where it stopped.
        seekSlider.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1f : 0f)
        );
        animatorSet.addListener(new AnimationEndListener(seekSlider));
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
        if (visible) {
            // If the action list holds no item with this value, findItem returns null and the
            // selection is cleared.
            mainAdapter.setSelection(findItem(brushConfig.getActionList(), option));
        } else {
            mainAdapter.setSelection(null);
        }
    }

    /**
     * Linear search that returns the first item with the value, or null when none has it.
     */
    private static IntegerOptionItem findItem(ArrayList<IntegerOptionItem> items, int value) {
        for (IntegerOptionItem item : items) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onSeekChanged(SeekSlider seekSlider, float value) {
        // Writes on every move without saving. While the slider is closed (sliderOption 0), moves
        // are ignored.
        if (sliderOption == OPTION_SIZE) {
            brushSettings.setBrushSize(value);
        } else if (sliderOption == OPTION_HARDNESS) {
            brushSettings.setBrushHardness(value);
        }
    }

    @Override
    public void onSeekFinished(SeekSlider seekSlider, float value) {
        // One history step per drag.
        saveLocalState();
    }

    /**
     * Shows the current brush colour on the colour option.
     */
    public void updateColorOption() {
        // Only a BrushColorItem can show a colour. Before attach, the item still gets the colour,
        // but no adapter is refreshed.
        IntegerOptionItem colorItem = findItem(brushConfig.getActionList(), OPTION_COLOR);
        if (colorItem instanceof BrushColorItem) {
            ((BrushColorItem) colorItem).setColor(brushSettings.getBrushColorValueOrDefault());
            if (mainAdapter != null) {
                mainAdapter.updateItem(colorItem);
            }
        }
    }

    /**
     * Undo and redo are enabled only when level 1 of the history has a step to go to.
     */
    public void updateHistoryOptions(HistoryState historyState) {
        // Before attach quickItems is null, and a null history state is also ignored.
        if (quickItems == null || historyState == null) {
            return;
        }
        for (IntegerOptionItem item : quickItems) {
            if (item instanceof ToggleOptionItem && (item.getValue() == OPTION_UNDO || item.getValue() == OPTION_REDO)) {
                ((ToggleOptionItem) item).setEnabled(item.getValue() == OPTION_UNDO ? historyState.canUndo(1) : historyState.canRedo(1));
                quickAdapter.updateItem(item);
            }
        }
    }

    /**
     * "Bring to front" is enabled only while the painting is not the top layer.
     */
    public void updateLayerOptions() {
        if (quickItems == null) {
            return;
        }
        for (IntegerOptionItem item : quickItems) {
            if (item instanceof ToggleOptionItem && item.getValue() == OPTION_TO_FRONT) {
                ((ToggleOptionItem) item).setEnabled(!layerSettings.isTopLayer(brushSettings));
                quickAdapter.updateItem(item);
            }
        }
    }

    /**
     * The quick options are shown only while this panel is the current tool.
     */
    public void onToolMenuChanged(UiStateMenu stateMenu) {
        if (quickList != null) {
            // The comparison is by identity. When another tool, such as the pushed colour tool, is
            // current, the quick list is hidden but keeps its space in the layout.
            quickList.setVisibility(stateMenu.getCurrentToolPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
