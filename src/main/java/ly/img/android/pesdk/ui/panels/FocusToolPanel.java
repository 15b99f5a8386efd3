/*
 * Lets the user pick a focus mode from a horizontal list and set its intensity with a slider,
 * writing both into FocusSettings. While the panel is attached, FocusSettings is in edit mode:
 * onAttached turns it on and onBeforeDetach turns it off. The slider is shown only when the mode
 * is not NO_FOCUS. animateSeekBar moves it in or out and reports its on-screen top through
 * updateStageOverlapping. Each intensity change is written and then announced with notifyChanges.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import commonres.LayoutIds;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimationEndListener;

import focusres.FocusIds;
import focusres.FocusLayoutIds;

public class FocusToolPanel extends AbstractToolPanel implements
        SeekSlider.SeekChangeListener, OptionAdapter.OnItemClickListener {

    private static final int layoutId = FocusLayoutIds.focusToolPanel;
    private SeekSlider seekSlider;
    private HorizontalListView itemList;
    private UiConfigFocus focusConfig;
    private FocusSettings focusSettings;

    /**
     * Both models are looked up once, and getItems later reads the focus list from focusConfig.
     */
    public FocusToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        focusSettings = stateHandler.getStateModel(FocusSettings.class);
        focusConfig = stateHandler.getStateModel(UiConfigFocus.class);

    }

    @Override
    protected Animator createExitAnimator(View view) {
        // The panel fades out and slides down by the item list's height over 300 ms. itemList is
        // only set in onAttached, so this must not run before attach.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, itemList.getHeight())
        );
        animatorSet.addListener(new AnimationEndListener(view));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(view, "translationY", itemList.getHeight(), 0)
        );
        animatorSet.addListener(new AnimationEndListener(view));
        // When the editor starts directly on this tool, the show animation takes 0 ms instead of
        // 300 ms.
        animatorSet.setDuration("imgly_tool_focus".equals(
                getStateHandler().getStateModel(UiStateMenu.class).getStartToolId()) ? 0 : 300);

        return animatorSet;
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{
                FocusSettings.class
        };
    }

    @Override
    protected int getLayoutResource() {
        return layoutId;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        // Edit mode stays on until onBeforeDetach clears it.
        focusSettings.setInEditMode(true);
        seekSlider = (SeekSlider) view.findViewById(FocusIds.seekBar);

        // With no focus mode, the slider is made invisible at once. It is moved out of view only
        // after layout, in the posted runnable.
        if (focusSettings.getFocusMode() == FocusSettings.MODE.NO_FOCUS) {
            seekSlider.setAlpha(0);
            // The height is only known after layout, so hide the slider below once it is measured
            seekSlider.post(new Runnable() {
                @Override
                public void run() {
                    seekSlider.setTranslationY(seekSlider.getHeight());
                }
            });
        }

        // The slider is used without a null check, so the layout must contain the seek bar. A
        // range of 0 to 1 in 200 steps gives 0.005 per step.
        seekSlider.setMin(0);
        seekSlider.setMax(1);
        seekSlider.setSteps(200);
        seekSlider.setValue(focusSettings.getIntensity());
        seekSlider.setOnSeekBarChangeListener(this);

        itemList = (HorizontalListView) view.findViewById(LayoutIds.optionList);


        OptionAdapter adapter = new OptionAdapter();

        ArrayList<FocusItem> items = getItems();

        // The loop keeps the last item whose mode matches the stored one. If none matches, a null
        // selection is passed to the adapter.
        FocusItem activeFocus = null;

        for (FocusItem item : items) {
            if (item.getFocusMode() == focusSettings.getFocusMode()) {
                activeFocus = item;
            }
        }

        adapter.setData(items);
        adapter.setOnItemClickListener(this);
        adapter.setSelection(activeFocus);
        itemList.setAdapter(adapter);
        // On attach, the slider is revealed after a 300 ms delay unless the mode is NO_FOCUS.
        animateSeekBar(FocusSettings.MODE.NO_FOCUS !=
                        focusSettings.getFocusMode(),
                true);
    }

    /**
     * The item source is kept in this overridable method, so a subclass can supply a different
     * list.
     */
    protected ArrayList<FocusItem> getItems() {
        return focusConfig.getFocusList();
    }

    @Override
    protected void onDetached() {
        // Removing the listener stops late slider events from writing intensity after the panel is
        // gone.
        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean withAnimation) {
        // Edit mode is cleared before the base class handles the detach.
        focusSettings.setInEditMode(false);
        return super.onBeforeDetach(view, withAnimation);
    }

    @Override
    public void onItemClick(AdapterItem adapterItem) {
        selectFocus((FocusItem) adapterItem);
    }

    /**
     * The stored mode is written first and then read back, so the slider's visibility follows what
     * FocusSettings now holds.
     */
    public void selectFocus(FocusItem item) {
        focusSettings.setFocusMode(item.getFocusMode());
        animateSeekBar(focusSettings.getFocusMode() !=
                        FocusSettings.MODE.NO_FOCUS,
                false);
    }

    @Override
    public void onSeekChanged(SeekSlider seekSlider, float value) {
        // Each slider value is stored and then announced with notifyChanges.
        focusSettings.setIntensity(value);
        focusSettings.notifyChanges();
    }

    @Override
    public void onSeekFinished(SeekSlider seekSlider, float value) {
    }


    /**
     * Works like the filter panel's slider animation, but with an explicit 300 ms duration and no
     * null check on seekSlider. Hiding ends one slider height lower at alpha 0, and stagePos is -1
     * while the slider is hidden.
     */
    protected void animateSeekBar(boolean forceStay, boolean isCreate) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), forceStay ? 1f : 0f),
                ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), !forceStay ?
                        seekSlider.getHeight() : 0)
        );
        int stagePos = -1;
        if (forceStay) {
            int[] location = new int[2];
            seekSlider.getLocationOnScreen(location);
            // This is the slider's untranslated top on screen. For example, y 900 with
            // translationY 0 reports 900.
            stagePos = (int) (location[1] - seekSlider.getTranslationY());
        }

        updateStageOverlapping(stagePos);
        animatorSet.addListener(new AnimationEndListener(seekSlider));
        if (isCreate) {
            animatorSet.setStartDelay(300);
        }
        animatorSet.setDuration(300);
        animatorSet.start();
    }
}
