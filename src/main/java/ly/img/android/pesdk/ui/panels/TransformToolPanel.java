/*
 * Drives the transform tool by binding flip and rotate buttons, a free-rotation slider and an
 * aspect-ratio list to TransformSettings. Each listener writes its change straight into that
 * settings model. The three state models are fetched once in the constructor and reused.
 * onAttached turns edit mode on and wires views that may be absent from the layout, each behind a
 * null check, and onBeforeDetach turns edit mode off. While the image is flipped horizontally, the
 * slider value and the stored rotation offset have opposite signs.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import transform.CropLayoutIds;
import transform.ImageIds;
import transform.ViewIds;

import common.LayoutIds;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropRatioConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.CropItem;
import ly.img.android.pesdk.ui.panels.item.SelectionHolder;
import ly.img.android.pesdk.ui.panels.item.StringKeyItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.utils.AnimationEndListener;

/**
 * Tool panel for transformation.
 */
public class TransformToolPanel extends AbstractToolPanel implements OptionAdapter.OnItemClickListener, View.OnClickListener, AdjustSlider.ChangeListener {
    private static final int layoutId = CropLayoutIds.transformPanel;
    private ImageSourceView firstImageView;
    private ImageSourceView secondImageView;
    private AdjustSlider angleSlider;
    private HorizontalListView toolList;
    private OptionAdapter toolAdapter;

    private AssetConfig assetConfig;
    private UiConfigAspect uiConfigAspect;
    private TransformSettings transformSettings;

    public TransformToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        uiConfigAspect = stateHandler.getStateModel(UiConfigAspect.class);
        transformSettings = stateHandler.getStateModel(TransformSettings.class);
    }

    @Override
    protected Animator createExitAnimator(View panelView) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0f);
        // getHeight is read now, so the slide distance is the panel height at the moment the
        // animator is built.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, panelView.getHeight());

        set.playTogether(animator1, animator2);
        set.addListener(new AnimationEndListener(panelView));
        // On an AnimatorSet this duration applies to both child animators.
        set.setDuration(300);
        return set;
    }

    @Override
    protected Animator createShowAnimator(View panelView) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0.0f);

        set.playTogether(animator1, animator2);
        set.addListener(new AnimationEndListener(panelView));

        // When the editor's start tool is this tool, the show runs with duration 0 so the panel
        // appears at once; otherwise it fades and slides up over 300.
        if ("imgly_tool_transform".equals(getStateHandler().getStateModel(UiStateMenu.class).getStartToolId())) {
            set.setDuration(0);
        } else {
            set.setDuration(300);
        }
        return set;
    }

    @Override
    protected Class[] getHistorySettings() {
        // A new array on each call, listing TransformSettings as the only settings class.
        return new Class[]{TransformSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return layoutId;
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        // Paired with setInEditMode(false) in onBeforeDetach.
        transformSettings.setInEditMode(true);
        angleSlider = panelView.findViewById(ViewIds.angleSlider);
        toolList = panelView.findViewById(LayoutIds.optionList);
        // firstImageView holds the flip button and secondImageView the rotate button; onClick
        // tells them apart by view id.
        firstImageView = panelView.findViewById(ViewIds.flipButton);
        secondImageView = panelView.findViewById(ViewIds.rotateButton);

        if (firstImageView != null) {
            firstImageView.setImageSource(ImageSource.create(ImageIds.flipIcon));
            firstImageView.setOnClickListener(this);
        }

        if (secondImageView != null) {
            secondImageView.setImageSource(ImageSource.create(ImageIds.rotateIcon));
            secondImageView.setOnClickListener(this);
        }

        if (angleSlider != null) {
            // The slider covers free rotation from -45 to 45.
            angleSlider.setMin(-45);
            angleSlider.setMax(45);
            // Set before the listener is attached, so loading the stored value cannot reach
            // onSliderChanged on this panel and write it back.
            updateSliderFromSettings();
            angleSlider.setChangeListener(this);
        }

        if (toolList != null) {
            toolAdapter = new OptionAdapter();
            toolAdapter.setData(uiConfigAspect.getAspectList());
            // Preselects the list entry whose id matches the current aspect asset.
            toolAdapter.setSelection(uiConfigAspect.getAspectList().findById(transformSettings.getAspectAsset().getId()));
            toolAdapter.setOnItemClickListener(this);

            toolList.setAdapter(toolAdapter);
        }

        if (angleSlider != null) {
            int[] coords = new int[2];
            // coords[1] is the slider's top edge in screen coordinates, handed to
            // updateStageOverlapping.
            angleSlider.getLocationOnScreen(coords);
            updateStageOverlapping(coords[1]);
        }
    }

    @Override
    protected int onBeforeDetach(View panelView, boolean animated) {
        transformSettings.setInEditMode(false);
        return super.onBeforeDetach(panelView, animated);
    }

    @Override
    protected void onDetached() {

    }

    @Override
    public void onItemClick(AdapterItem item) {
        // The cast assumes every clicked item is a StringKeyItem; any other type throws
        // ClassCastException.
        onItemAction((StringKeyItem) item);
    }

    @Override
    public void onSliderChanged(AdjustSlider adjustSlider, float factor, boolean fromUser) {
        // fromUser is not checked, so programmatic slider moves are stored too. Example: a slider
        // at 10 on a flipped image stores an offset of -10.
        if (transformSettings.isHorizontalFlipped()) {
            transformSettings.setFreeRotationOffset(-factor);
        } else {
            transformSettings.setFreeRotationOffset(factor);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.rotateButton) {
            transformSettings.rotateClockwise();
        } else if (v.getId() == ViewIds.flipButton) {
            transformSettings.flipHorizontal();
        }
    }

    /**
     * Inverse of onSliderChanged: on a flipped image a stored offset of -10 shows as 10. Requires
     * angleSlider to be non-null; onAttached calls it only inside its null check.
     */
    protected void updateSliderFromSettings() {
        float factor = transformSettings.getFreeRotationOffset();

        if (transformSettings.isHorizontalFlipped()) {
            angleSlider.setValue(-factor);
        } else {
            angleSlider.setValue(factor);
        }
    }


    /**
     * Requires onAttached to have created toolAdapter and found toolList.
     */
    protected void updateSelectedItem() {
        CropRatioConfig aspect = transformSettings.getAspectAsset();
        CropItem item = (CropItem) uiConfigAspect.getAspectList().findById(aspect.getId());

        // A null lookup result fails this test and skips the item update.
        if (item instanceof SelectionHolder) {
            ((SelectionHolder) item).addSelection(aspect.getId());
            toolAdapter.updateItem(item);
        }

        toolAdapter.setSelection(item);
        // Scrolls so the selection sits about two entries in: index 5 scrolls to 3, while indices
        // 0 to 2 scroll to 0.
        toolList.smoothScrollToPosition(Math.max(toolAdapter.getSelectedIndex() - 2, 0));
    }

    public void onItemAction(StringKeyItem item) {
        StringKeyItem adapterItem = item;
        CropRatioConfig crs = (CropRatioConfig) adapterItem.getConfig(assetConfig.getAssetList(CropRatioConfig.class));

        // A non-null config sets the aspect; otherwise only the reset identifier has an effect,
        // and any other item is ignored.
        if (crs != null) {
            transformSettings.setAspectAsset(crs);
        } else if ("imgly_crop_reset".equals(adapterItem.getIdentifier())) {
            transformSettings.reset();
        }
    }
}
