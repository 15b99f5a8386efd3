/*
 * Shows a horizontal list of filters and an intensity slider, and writes the user's choices into
 * the shared FilterSettings model. onAttached must run first, because it finds the item list and
 * the optional slider that the animators and selectItem later use. A click goes from onItemClick
 * to selectItem, which looks up the FilterAsset, resets or keeps the intensity, stores the filter
 * and then shows or hides the slider. Slider drags write the intensity straight through
 * onSeekChanged. Each time the slider is shown or hidden, its on-screen top is reported through
 * updateStageOverlapping, or -1 when it is hidden.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import panelitems.PanelItemList;

import commonres.LayoutIds;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.panels.item.StringKeyItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimationEndListener;

import filterres.FilterLayoutIds;
import filterres.FilterIds;

import filter.FilterAsset;

public class FilterToolPanel extends AbstractToolPanel implements OptionAdapter.OnItemClickListener, SeekSlider.SeekChangeListener {
    private static final int layoutId = FilterLayoutIds.filterToolPanel;
    private SeekSlider seekSlider;
    private HorizontalListView itemList;
    private OptionAdapter adapter;
    private FilterSettings filterSettings;
    private AssetConfig assetConfig;

    /**
     * The two state models are fetched once here, and every later read and write goes through
     * these same references.
     */
    public FilterToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        filterSettings = stateHandler.getStateModel(FilterSettings.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
    }

    @Override
    protected Animator createExitAnimator(View view) {
        // The panel fades out while sliding down by the item list's height, so a 120px list ends
        // at translationY 120 after 300 ms. itemList must already be set by onAttached.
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
        // When the editor opens directly on this tool, the panel appears with no animation (0 ms);
        // otherwise it takes 300 ms.
        animatorSet.setDuration("imgly_tool_filter".equals(
                getStateHandler().getStateModel(UiStateMenu.class).getStartToolId()) ? 0 : 300);

        return animatorSet;
    }

    /**
     * Only FilterSettings is tracked for history while this panel is open.
     */
    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{
                FilterSettings.class
        };
    }

    @Override
    protected int getLayoutResource() {
        return layoutId;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        seekSlider = (SeekSlider) view.findViewById(FilterIds.seekBar);

        itemList = (HorizontalListView) view.findViewById(LayoutIds.optionList);

        UiConfigFilter filterConfig = getStateHandler().getStateModel(UiConfigFilter.class);

        PanelItemList items = filterConfig.getFilterList();

        adapter = new OptionAdapter();
        adapter.setData(items);
        adapter.setOnItemClickListener(this);
        // The item matching the currently stored filter id is used for the adapter selection and
        // for both scroll calls, so the active filter is visible and highlighted when the panel
        // opens.
        StringKeyItem item = items.findById(filterSettings.getFilter().getId(), true);
        adapter.setSelection(item);
        itemList.setAdapter(adapter);
        adapter.scrollTo(item);
        itemList.scrollToEntityWithOffset(item, 0);


        // The slider may be absent from the layout, so every slider use in this class is guarded
        // by a null check.
        if (seekSlider != null) {
            // A range of 0 to 1 in 255 steps gives increments of about 0.0039.
            seekSlider.setRange(0, 1);
            seekSlider.setSteps(255);
            seekSlider.setValue(filterSettings.getIntensity());
            seekSlider.setOnSeekBarChangeListener(this);
            seekSlider.setTranslationY(seekSlider.getHeight());
            // isCreate adds a 300 ms start delay, so the slider reveal follows the panel's own
            // show animation; the slider stays hidden when the current filter has no intensity.
            animateVisibility(filterSettings.getFilter().hasIntensity(), true);
        }
    }

    /**
     * The slider listener set in onAttached is left in place here.
     */
    @Override
    protected void onDetached() {
    }

    @Override
    public void onItemClick(AdapterItem adapterItem) {
        selectItem((StringKeyItem) adapterItem);
    }

    /**
     * Only FilterItem instances are acted on, and a null asset lookup leaves everything unchanged.
     * The intensity is reset only when the new filter's default intensity differs from the old
     * one's. For example, going from a filter with default 0.75 to one with 1.0 stores 1.0 and
     * animates the slider there. Equal defaults keep the user's current intensity and only move
     * the neutral point.
     */
    public void selectItem(StringKeyItem item) {
        if (item instanceof FilterItem) {
            FilterAsset newFilter = item.getConfig(assetConfig.getAssetList(FilterAsset.class));

            if (newFilter != null) {

                FilterAsset oldFilter = filterSettings.getFilter();

                float defaultIntensity = newFilter.getDefaultIntensity();

                if (seekSlider != null) {
                    seekSlider.setSnapValue(defaultIntensity);
                    if (defaultIntensity != oldFilter.getDefaultIntensity()) {
                        seekSlider.setSnapValue(defaultIntensity);
                        filterSettings.setIntensity(defaultIntensity);

                        animateSliderPoints(defaultIntensity, newFilter.getNeutralPoint());
                    } else {
                        seekSlider.setNeutralStartPoint(newFilter.getNeutralPoint());
                    }
                }

                // The filter is stored after the slider work, so oldFilter above still held the
                // previous filter when the defaults were compared.
                filterSettings.setFilter(newFilter);


                itemList.scrollItemToVisible(item);
                // isCreate is false here, so the slider shows or hides without the attach delay.
                animateVisibility(newFilter.hasIntensity(), false);
            }
        }
    }


    @Override
    public void onSeekChanged(SeekSlider seekSlider, float value) {
        // Every slider movement writes the intensity at once; onSeekFinished does nothing extra.
        filterSettings.setIntensity(value);
    }

    @Override
    public void onSeekFinished(SeekSlider seekSlider, float value) {
    }


    /**
     * Both properties animate from their current values, so a reveal that interrupts a hide
     * carries on from where the slider is. forceStay true ends at alpha 1 and translationY 0;
     * false ends fully transparent, one slider height lower.
     */
    protected void animateVisibility(boolean forceStay, boolean isCreate) {
        if (seekSlider != null) {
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
                // Subtracting the translation gives the slider's resting top. For example, screen
                // y 1800 with translationY 40 reports 1760.
                stagePos = (int) (location[1] - seekSlider.getTranslationY());
            }

            updateStageOverlapping(stagePos);
            animatorSet.addListener(new AnimationEndListener(seekSlider));
            if (isCreate) {
                animatorSet.setStartDelay(300);
            }
            animatorSet.start();
        }
    }

    /**
     * The animators set the slider's "neutralStartPoint" and "value" properties by name, so
     * SeekSlider must expose matching float setters.
     */
    private void animateSliderPoints(float newValue, float neutralStartPoint) {
        if (seekSlider != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(seekSlider, "neutralStartPoint", seekSlider
                            .getNeutralStartPoint(), neutralStartPoint),
                    ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), newValue)
            );
            animatorSet.start();
        }
    }
}
