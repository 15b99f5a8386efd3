/*
 * Shows the frame list held by UiConfigFrame in a horizontal list and writes the clicked frame
 * into FrameSettings. The constructor fetches the FrameSettings and AssetConfig models, and
 * onAttached builds the adapter over the frame list and marks the stored frame. Clicks go through
 * onItemClick to selectItem. Aspect events go through onAspectChanged, which re-marks the frame.
 * Both animators fade the view while sliding it by the list's height.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import commonres.LayoutIds;

import frameres.FrameLayoutIds;

import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.StringKeyItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimationEndListener;

import panelitems.PanelItemList;

/**
 * The frame replacement tool: lists the frames of UiConfigFrame and applies the picked one to
 * FrameSettings. Undo history for this panel covers FrameSettings only.
 */
public class FrameToolPanel extends AbstractToolPanel implements OptionAdapter.OnItemClickListener {
    private static final int layoutId = FrameLayoutIds.frameToolPanel;
    private HorizontalListView itemList;
    private OptionAdapter adapter;
    private PanelItemList items;
    private FrameSettings frameSettings;
    private AssetConfig assetConfig;

    public FrameToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        // Both models are read once here and kept for the panel's lifetime, so selectItem and
        // selectCurrentFrame act on the same instances.
        frameSettings = stateHandler.getStateModel(FrameSettings.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
    }

    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, itemList.getHeight())
        );
        animatorSet.addListener(new AnimationEndListener(view));
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(view, "translationY", itemList.getHeight(), 0)
        );
        animatorSet.addListener(new AnimationEndListener(view));
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{
                FrameSettings.class
        };
    }

    @Override
    protected int getLayoutResource() {
        return layoutId;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        itemList = (HorizontalListView) view.findViewById(LayoutIds.optionList);

        // The adapter shows this same list, so findById in selectCurrentFrame searches exactly the
        // items on screen.
        items = getStateHandler().getStateModel(UiConfigFrame.class).getFrameList();

        adapter = new OptionAdapter();
        adapter.setData(items);
        adapter.setOnItemClickListener(this);
        itemList.setAdapter(adapter);
        // Runs after setAdapter so the selection is made on the adapter the list now uses.
        selectCurrentFrame();
    }

    @Override
    protected void onDetached() {
    }

    /**
     * A change of the crop aspect may have made FrameSettings switch to another frame of the same
     * group, so the list selects the current frame again.
     */
    protected void onAspectChanged(TransformSettings transformSettings) {
        // Before onAttached, adapter, items and itemList are still null, so an early aspect event
        // is ignored here.
        if (adapter != null) {
            selectCurrentFrame();
        }
    }

    /**
     * Selects the item of the frame stored in the settings and scrolls it into view.
     */
    private void selectCurrentFrame() {
        // When no item matches the stored frame's id, null is still handed to setSelection, but
        // the scroll is skipped.
        StringKeyItem item = items.findById(frameSettings.getCurrentFrameConfig().getId(), true);
        adapter.setSelection(item);
        if (item != null) {
            itemList.scrollItemToVisible(item);
        }
    }

    @Override
    public void onItemClick(AdapterItem adapterItem) {
        selectItem((StringKeyItem) adapterItem);
    }

    /**
     * An item whose config resolves against the frame asset list becomes the frame; any other item
     * is ignored.
     */
    public void selectItem(StringKeyItem item) {
        // getConfig resolves the item against the registered frame assets and yields null when it
        // finds none.
        FrameAsset frame = item.getConfig(assetConfig.getAssetList(FrameAsset.class));
        if (frame != null) {
            frameSettings.applyFrameAsset(frame);
            itemList.scrollItemToVisible(item);
        }
    }
}
