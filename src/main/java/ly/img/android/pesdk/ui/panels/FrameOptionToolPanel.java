/*
 * Edits the selected frame through two option lists, a main list and a quick list, whose integer
 * item values are dispatched in handleOption: 0 brings the frame to front, 1 and 2 redo and undo,
 * 3 and 4 select the width and opacity slider modes, and 5 opens the replacement tool. One slider
 * serves both width and opacity. The active mode lives in the mode field: toggleMode switches it,
 * and updateSeekSlider moves the slider's range, value and visibility to match while the quick
 * list slides along. Each finished drag saves a local history state at level 1, which the undo and
 * redo quick items step through. While the panel is attached, FrameSettings is in edit mode.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import commonres.LayoutIds;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimationEndListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import frameres.FrameIds;
import frameres.FrameLayoutIds;

import frameoptions.SeekMode;

public class FrameOptionToolPanel extends AbstractToolPanel implements OptionAdapter.OnItemClickListener, SeekSlider.SeekChangeListener {
    private static final int layoutId = FrameLayoutIds.frameOptionToolPanel;
    private FrameSettings frameSettings;
    private LayerListSettings layerSettings;
    private HorizontalListView mainList, quickList;
    private OptionAdapter mainAdapter;
    private OptionAdapter quickAdapter;
    private UiConfigFrame frameConfig;
    /**
     * quickItems and mainItems are raw lists that are cast to IntegerOptionItem lists wherever
     * they are iterated.
     */
    private ArrayList quickItems;
    private ArrayList mainItems;
    private SeekSlider seekSlider;

    /**
     * mode is not reset in onAttached, so a mode chosen earlier is restored when the panel is
     * attached again.
     */
    private SeekMode mode = SeekMode.NONE;
    /**
     * This holds the running slider animation so that the next updateSeekSlider call can cancel it
     * first.
     */
    private AnimatorSet currentAnimator = null;

    public FrameOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        frameSettings = getStateHandler().getStateModel(FrameSettings.class);
        frameConfig = stateHandler.getStateModel(UiConfigFrame.class);
        layerSettings = getStateHandler().getStateModel(LayerListSettings.class);
    }

    @Override
    protected Animator createExitAnimator(View view) {
        // The panel fades out and slides down by the main list's height over 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, mainList.getHeight())
        );
        animatorSet.addListener(new AnimationEndListener(view));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(final View view) {
        // Unlike the exit animation, this animates the two lists rather than the passed view. Only
        // the main list slides; the quick list just fades in.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mainList, "alpha", 0, 1),
                ObjectAnimator.ofFloat(quickList, "alpha", 0, 1),
                ObjectAnimator.ofFloat(mainList, "translationY", mainList.getHeight(), 0)
        );
        animatorSet.addListener(new AnimationEndListener(mainList, quickList));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @Override
    protected int getHistoryLevel() {
        // This level must match the 1 passed to canRedo and canUndo in updateItemStates.
        return 1;
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{
                FrameSettings.class,
                LayerListSettings.class
        };
    }

    @Override
    protected int getLayoutResource() {
        return layoutId;
    }

    /**
     * Only toggle items with value 1 (redo) or 2 (undo) change their enabled state. Redo is
     * enabled when canRedo(1) holds and undo when canUndo(1) holds. Every toggle item is still
     * refreshed in the adapter.
     */
    protected void updateItemStates(HistoryState stateHistoryEvent) {
        if (quickItems != null) {
            for (IntegerOptionItem t : (ArrayList<IntegerOptionItem>) quickItems) {
                if (t instanceof ToggleOptionItem) {
                    ToggleOptionItem toggleOptionItem = (ToggleOptionItem) t;
                    if (toggleOptionItem.getValue() == 1 || toggleOptionItem.getValue() == 2) {
                        boolean b = toggleOptionItem.getValue() == 1 && stateHistoryEvent.canRedo(1);
                        boolean c = toggleOptionItem.getValue() == 2 && stateHistoryEvent.canUndo(1);
                        toggleOptionItem.setEnabled(b || c);
                    }
                    quickAdapter.updateItem(t);
                }
            }
        }
    }

    /**
     * Values 1 and 2 step through the local history level declared in getHistoryLevel.
     */
    public void handleOption(IntegerOptionItem item) {
        switch (item.getValue()) {
            case 0: {
                frameSettings.bringToFront();
                break;
            }
            case 1:
                redoLocalState();
                break;
            case 2:
                undoLocalState();
                break;
            case 3: {
                toggleMode(SeekMode.WIDTH);
                // The mode is toggled first so the slider gets the width range. A positive default
                // scale becomes the snap point; 0 or a negative scale clears snapping.
                float startValue = frameSettings.getCurrentFrameConfig().getDefaultScale();
                seekSlider.setSnapValue(startValue > 0 ? startValue : null);
                break;
            }
            case 4: {
                toggleMode(SeekMode.OPACITY);
                seekSlider.setSnapValue(null);
                break;
            }
            case 5: {
                // Opening replacement also hides the slider by returning the mode to NONE, unless
                // it is already NONE.
                openFrameReplacement();
                toggleMode(SeekMode.NONE);
            }

        }
    }

    protected ArrayList createQuickOptionList() {
        return frameConfig.getQuickOptionList();
    }

    /**
     * The value 0 (bring to front) toggle is disabled when the selected layer is already the top
     * layer.
     */
    protected void updateLayerItems() {
        if (quickItems != null) {
            for (IntegerOptionItem t : (ArrayList<IntegerOptionItem>) quickItems) {
                if (t instanceof ToggleOptionItem) {
                    ToggleOptionItem toggleOptionItem = (ToggleOptionItem) t;
                    if (toggleOptionItem.getValue() == 0) {
                        toggleOptionItem.setEnabled(!layerSettings.isTopLayer(layerSettings.getSelected()));
                    }
                    quickAdapter.updateItem(t);
                }
            }
        }
    }

    public void openFrameReplacement() {
        getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
    }

    /**
     * These writes are skipped when frameSettings is null.
     */
    public void setOpacity(float value) {
        if (frameSettings != null) {
            frameSettings.setFrameOpacity(value);
        }
    }

    public void setWidth(float value) {
        if (frameSettings != null) {
            frameSettings.setFrameScale(value);
        }
    }

    /**
     * In NONE mode the target value stays 0 and the slider is hidden. Any running animation is
     * cancelled first so two animations never drive the same properties. Range and value are
     * animated only when the slider is visible (alpha above 0.01) and value, min or max differ by
     * more than 0.1. For example, a visible width slider at 1.2 switching to opacity at 0.5
     * differs by 0.7, so the change is animated. Otherwise the range and value are set at once and
     * only visibility and position animate.
     */
    protected void updateSeekSlider() {
        if (seekSlider != null) {
            float value = 0;
            switch (mode) {
                case WIDTH:
                    value = getWidth();
                    break;
                case OPACITY:
                    value = getOpacity();
                    break;
                case NONE:
                    break;
                default:
                    // A mode value not handled above throws instead of leaving the slider in an
                    // undefined state.
                    throw new RuntimeException("Unhandled SeekBar mode");
            }
            boolean display = mode != SeekMode.NONE;
            if (currentAnimator != null) {
                currentAnimator.cancel();
                this.currentAnimator = null;
            }
            AnimatorSet afterAnimator = new AnimatorSet();
            // Animate the range too when the visible slider has to change it
            if (display && (seekSlider.getAlpha() > 0.01f) &&
                    (Math.abs(seekSlider.getValue() - value) > 0.1f ||
                            Math.abs(seekSlider.getMin() - mode.minValue) > 0.1f ||
                            Math.abs(seekSlider.getMax() - mode.maxValue) > 0.1f)) {
                afterAnimator.playTogether(
                        ObjectAnimator.ofFloat(seekSlider, "min", seekSlider.getMin(),
                                mode.minValue),
                        ObjectAnimator.ofFloat(seekSlider, "max", seekSlider.getMax(),
                                mode.maxValue),
                        ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(),
                                value),
                        ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(),
                                display ? 1f : 0f),
                        ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.
                                        getTranslationY(),
                                !display ? seekSlider.getHeight
                                        () : 0),
                        ObjectAnimator.ofFloat(quickList, "translationY", seekSlider.
                                        getTranslationY(),
                                !display ? seekSlider.getHeight(
                                ) : 0)
                );
            } else {
                if (mode != SeekMode.NONE) {
                    seekSlider.setMin(mode.minValue);
                    seekSlider.setMax(mode.maxValue);
                    seekSlider.setValue(value);
                }
                afterAnimator.playTogether(
                        ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(),
                                display ? 1f : 0f),
                        ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.
                                        getTranslationY(),
                                !display ? seekSlider.getHeight
                                        () : 0),
                        ObjectAnimator.ofFloat(quickList, "translationY", seekSlider.
                                        getTranslationY(),
                                !display ? seekSlider.getHeight(
                                ) : 0)
                );
            }

            // The slider is made visible when the animation starts so a fade-in can be seen. At
            // the end it becomes INVISIBLE if it faded to 0 and gets the exact final value. A
            // cancelled run, replaced by a newer call, skips both steps so it cannot overwrite the
            // newer state.
            final float finalValue = value;
            afterAnimator.addListener(new Animator.AnimatorListener() {
                boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animator) {
                    seekSlider.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!cancelled) {
                        seekSlider.setVisibility(seekSlider.getAlpha() == 0 ?
                                View.INVISIBLE : View
                                .VISIBLE);
                        seekSlider.setValue(finalValue);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            afterAnimator.setDuration(300);
            currentAnimator = afterAnimator;
            currentAnimator.start();

            // The reported top excludes the current translation and is -1 while the slider is
            // hidden.
            int stagePos = -1;
            if (display) {
                int[] location = new int[2];
                seekSlider.getLocationOnScreen(location);
                stagePos = (int) (location[1] - seekSlider.getTranslationY());
            }
            updateStageOverlapping(stagePos);
        }
    }

    /**
     * When frameSettings is null, this and getWidth return positive infinity.
     */
    public float getOpacity() {
        return frameSettings != null ? frameSettings.getFrameOpacity() : Float.POSITIVE_INFINITY;
    }

    public float getWidth() {
        return frameSettings != null ? frameSettings.getFrameScale() : Float.POSITIVE_INFINITY;
    }


    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        seekSlider = (SeekSlider) view.findViewById(FrameIds.seekBar);
        mainList = (HorizontalListView) view.findViewById(LayoutIds.optionList);
        quickList = (HorizontalListView) view.findViewById(FrameIds.quickOptionList);

        // Edit mode stays on until onBeforeDetach clears it.
        frameSettings.setInEditMode(true);

        // Having no frame sends the user straight to the replacement tool.
        if ("imgly_frame_none".equals(frameSettings.getCurrentFrameConfig().getId())) {
            getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
        }

        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(this);
            // The range of -1 to 1 in 100 steps is only the initial range; updateSeekSlider sets
            // each mode's own range.
            seekSlider.setRange(-1, 1);
            seekSlider.setSteps(100);
            seekSlider.setAlpha(0);
            // Both the slider and the quick list start one slider height lower, matching the
            // hidden position that updateSeekSlider animates from.
            seekSlider.setTranslationY(seekSlider.getHeight());
            quickList.setTranslationY(seekSlider.getHeight());
        }

        mainAdapter = new OptionAdapter();
        mainItems = createMainItems();
        mainAdapter.setData(mainItems);
        mainAdapter.setOnItemClickListener(this);
        mainList.setAdapter(mainAdapter);

        quickAdapter = new OptionAdapter();
        quickItems = createQuickOptionList();
        quickAdapter.setData(quickItems);
        quickAdapter.setOnItemClickListener(this);
        quickList.setAdapter(quickAdapter);

        // A mode kept from earlier re-shows the slider and selects the main item whose value
        // equals mode.optionValue. The return stops at the first match.
        if (mode != SeekMode.NONE) {
            updateSeekSlider();
            for (IntegerOptionItem i : (ArrayList<IntegerOptionItem>) mainItems) {
                if (i.getValue() == mode.optionValue) {
                    mainAdapter.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * The width option is dropped by removing the first item with value 3. The loop breaks right
     * after the removal, so iteration does not continue over the changed list.
     */
    protected ArrayList createMainItems() {
        DataSourceArrayList<IntegerOptionItem> mainItems = new DataSourceArrayList<IntegerOptionItem>(frameConfig.getOptionList());
        // The width option (value 3) is dropped for frames that do not allow it
        if (frameSettings.getCurrentFrameConfig().hasFixedWidth()) {
            for (IntegerOptionItem item : mainItems) {
                if (item.getValue() == 3) {
                    mainItems.remove(item);
                    break;
                }
            }
        }
        return mainItems;
    }

    @Override
    protected int onBeforeDetach(View view, boolean withAnimation) {
        // Edit mode is cleared before the base class handles the detach.
        frameSettings.setInEditMode(false);
        return super.onBeforeDetach(view, withAnimation);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    public void onItemClick(AdapterItem adapterItem) {
        handleOption((IntegerOptionItem) adapterItem);
    }

    @Override
    public void onSeekChanged(SeekSlider seekSlider, float value) {
        // Slider changes in NONE mode are ignored.
        switch (mode) {
            case WIDTH:
                setWidth(value);
                break;
            case OPACITY:
                setOpacity(value);
                break;
        }
    }

    @Override
    public void onSeekFinished(SeekSlider seekSlider, float value) {
        // Each finished drag records one local history state, which turns a drag into a single
        // undo step.
        saveLocalState();
    }

    /**
     * The quick list is visible only while this panel is the current tool panel.
     */
    public void updateVisibility(UiStateMenu stateMenu) {
        if (quickList != null) {
            quickList.setVisibility(stateMenu.getCurrentToolPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Choosing the active mode again turns it off: WIDTH then WIDTH gives NONE, while WIDTH then
     * OPACITY switches to OPACITY.
     */
    private void toggleMode(SeekMode mode) {
        this.mode = this.mode == mode ? SeekMode.NONE : mode;
        updateSeekSlider();
    }

    @Override
    public void refresh() {
        // The main items are rebuilt so the width option follows the current frame's fixed-width
        // flag. Before attach, mainAdapter is still null and only the list is rebuilt.
        super.refresh();
        mainItems = createMainItems();
        if (mainAdapter != null) {
            mainAdapter.setData(mainItems);
        }
    }

}
