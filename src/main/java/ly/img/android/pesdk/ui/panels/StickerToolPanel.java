/*
 * Drives the sticker tool: a horizontal list of categories feeds either a RecyclerView of stickers
 * or a container of per-category StickerFragments. Picking a sticker either replaces the source of
 * the image sticker layer that was selected when the panel attached, or adds a new layer. Stickers
 * arrive from list clicks, from a dialog named by a DialogClassItem, from the system image picker,
 * or from a fragment calling onImageSourceSelected. The selectionInProgress flag blocks further
 * sticker clicks until the flag is cleared. The last chosen category index lives in UiStateSticker
 * and is restored on attach or when list items arrive later.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import panelitems.ImagePickerIntents;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity2;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem;
import ly.img.android.pesdk.ui.panels.item.DialogClassItem;
import ly.img.android.pesdk.ui.panels.item.FragmentStickerItem;
import ly.img.android.pesdk.ui.panels.item.ItemListItem;
import ly.img.android.pesdk.ui.panels.item.StickerItem;
import ly.img.android.pesdk.ui.panels.item.StringKeyItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimationEndListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;

import coreresources.LayoutIds;

import app.AppContext;
import core.ImageSourceType;
import core.Strings;

import stickerfragments.StickerFragment;
import stickerfragments.StickerPanelListener;

import kotlin.Unit;

import stickerresources.StickerIds;
import stickerresources.StickerLayouts;

/**
 * Panel to add stickers
 */
public class StickerToolPanel extends AbstractToolPanel implements OptionAdapter.OnItemClickListener, DataSourceArrayList.ImageSourceListener, StickerPanelListener {

    /**
     * Shared by every panel instance; onAttached sets its data, type and MIME extra on each
     * attach, and launchImagePicker copies it before starting, so the static instance itself is
     * never handed to the picker.
     */
    public static Intent pickImageIntent = ImagePickerIntents.createImagePickerIntent(false);

    private static final int layoutResId = StickerLayouts.toolPanel;
    private OptionAdapter recyclerAdapter;
    private HorizontalListView horizontalList;
    private RecyclerView recyclerView;
    private DraggableExpandView expandView;
    private OptionAdapter horizontalAdapter;
    private ImageStickerLayerSettings stickerSettings;
    private AssetConfig assetConfig;
    private LayerListSettings layerListSettings;
    private UiConfigSticker uiConfig;
    private UiStateSticker uiState;
    private FragmentContainerView fragmentContainer;
    /**
     * Set when a StickerItem click is accepted. It is cleared by the replace path of applySticker,
     * by SelectionResetObserver when a dialog is destroyed, by a failed dialog creation, and by
     * onDetached. The add path of applySticker leaves it set.
     */
    boolean selectionInProgress = false;// small hack to prevent double click of sticker

    public StickerToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);
        layerListSettings = (LayerListSettings) stateHandler.getStateModel(LayerListSettings.class);
        uiConfig = (UiConfigSticker) stateHandler.getStateModel(UiConfigSticker.class);
        uiState = (UiStateSticker) stateHandler.getStateModel(UiStateSticker.class);
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    @Override
    protected Animator createShowAnimator(View contentView) {
        // The list slides up from one full height below and the expand view from half its height,
        // both fading in over 300 ms; e.g. a 96 px list starts at translationY 96 and a 400 px
        // expand view at 200.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(horizontalList, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(expandView, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(horizontalList, View.TRANSLATION_Y, horizontalList.getHeight(), 0),
                ObjectAnimator.ofFloat(expandView, View.TRANSLATION_Y, expandView.getHeight() / 2f, 0)
        );
        animatorSet.addListener(new AnimationEndListener(horizontalList, expandView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View contentView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The whole content view slides down by the horizontal list's height, not its own, while
        // fading out.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(contentView, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, horizontalList.getHeight())
        );

        animatorSet.addListener(new AnimationEndListener(contentView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Class[] getHistorySettings() {
        // LayerListSettings is the only settings class this panel reports for its history.
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected void onAttached(Context context, View contentView) {
        super.onAttached(context, contentView);

        // Tags are matched with contains, so this prefix removes every per-category sticker
        // fragment left from an earlier attach; commitNow finishes the removal before the lookups
        // below run.
        removeFragmentsByTag("CUSTOM_STICKERS_FRAGMENT_TAG");
        DialogFragment fragment = findMetadataFragment();
        // A metadata dialog still open across a reattach gets an observer bound to this new panel,
        // so destroying it clears this panel's flag.
        if (fragment != null) {
            fragment.getLifecycle().addObserver(new SelectionResetObserver(this));
        }

        pickImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickImageIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

        // Captured once per attach: non-null only when an image sticker layer was selected, and
        // applySticker uses it to choose between replacing that layer's source and adding a new
        // layer.
        stickerSettings = getSelectedStickerSettings();

        recyclerView = contentView.findViewById(StickerIds.stickerList);
        horizontalList = contentView.findViewById(LayoutIds.optionList);
        expandView = contentView.findViewById(StickerIds.expandView);

        fragmentContainer = contentView.findViewById(StickerIds.fragmentContainer);

        DataSourceArrayList<StringKeyItem> optionList = uiConfig.getStickerLists();
        // Lets onItemAdded and onItemRangeAdded restore the stored category once items arrive.
        optionList.addListener(this);

        if (horizontalList != null) {
            horizontalAdapter = new OptionAdapter();
            horizontalAdapter.setData(optionList);
            horizontalAdapter.setOnItemClickListener(this);
            horizontalList.setAdapter(horizontalAdapter);
        }

        if (recyclerView != null) {
            recyclerAdapter = new OptionAdapter();
            recyclerAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(recyclerAdapter);
        }

        // Select the stored category, falling back to the first list or fragment item
        int lastSelectedIndex = uiState.getLastSelectedIndex();
        AdapterItem selectedAdapterItem = horizontalAdapter.getItem(lastSelectedIndex);

        // If the stored item exists but is a plain sticker rather than a category, the loop scans
        // from index 0 and stops at the first ItemListItem or FragmentStickerItem. For example,
        // with a StickerItem stored at 4 and categories at 1 and 2, it ends on item 1. A null item
        // ends the loop, and nothing is then selected.
        int index = 0;
        while (selectedAdapterItem != null && !(selectedAdapterItem instanceof ItemListItem) && !(selectedAdapterItem instanceof FragmentStickerItem) && index < horizontalAdapter.getItemCount()) {
            selectedAdapterItem = horizontalAdapter.getItem(index);
            index++;
        }

        if (selectedAdapterItem != null) {
            horizontalAdapter.setSelection(selectedAdapterItem);
            horizontalAdapter.scrollTo(selectedAdapterItem);
        }

    }

    @Override
    protected int onBeforeDetach(View contentView, boolean doDetach) {
        if (doDetach) {
            // Only a real detach clears the layer selection; when doDetach is false the selected
            // layer stays selected.
            layerListSettings.setSelected(null);
        }
        return super.onBeforeDetach(contentView, doDetach);
    }

    @Override
    public void onDetach() {
        // Fragments are notified before the removals below, so they are still in the
        // FragmentManager when onToolPanelDetach runs.
        notifyStickerFragments();

        removeFragmentsByTag("CUSTOM_STICKERS_FRAGMENT_TAG");
        removeFragmentsByTag("CUSTOM_METADATA_FRAGMENT_TAG");
    }

    @Override
    protected void onDetached() {
        // Pairs with addListener in onAttached, so list additions no longer post refreshes to this
        // detached panel.
        uiConfig.getStickerLists().removeListener(this);
        selectionInProgress = false;
    }

    @Override
    public void onItemClick(AdapterItem item) {
        // Both adapters route clicks here; the cast requires every clicked item to be a
        // StringKeyItem.
        onItemSelected((StringKeyItem) item);
    }

    private void handleStickerItem(StickerItem item) {
        // The asset is looked up in AssetConfig's ImageStickerAsset list before branching; the
        // dialog branch does not use it.
        ImageStickerAsset config = (ImageStickerAsset) item.getConfig(assetConfig.getAssetList(ImageStickerAsset.class));
        if (!(item instanceof DialogClassItem)) {
            applySticker(config);
        } else {
            Class fragmentClass = ((DialogClassItem) item).getDialogClass();
            try {
                // newInstance needs an accessible no-argument constructor; any failure is caught
                // below and clears the flag so later clicks are not blocked.
                DialogFragment dialogFragment = (DialogFragment) fragmentClass.newInstance();
                // The flag set by onItemSelected stays set while the dialog is shown; this
                // observer clears it when the dialog is destroyed.
                dialogFragment.getLifecycle().addObserver(new SelectionResetObserver(this));
                // The metadata tag lets findMetadataFragment find this dialog after the panel
                // reattaches, and lets onDetach remove it.
                dialogFragment.show(getSupportFragmentManager(), "CUSTOM_METADATA_FRAGMENT_TAG");
            } catch (Exception e) {
                e.printStackTrace();
                selectionInProgress = false;
            }
        }
    }

    private void notifyStickerFragments() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null)
            return;

        List<Fragment> fragmentList = manager.getFragments();
        // Notify current Fragment
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof StickerFragment) {
                ((StickerFragment) fragment).onToolPanelDetach();
            }
        }
    }

    /**
     * This methods removes all sticker Fragments except {@code notRemove}
     *
     * @param notRemove the Fragment not be to removed
     */
    private void removeOtherStickerFragments(Fragment notRemove) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null)
            return;

        FragmentTransaction transaction = null;

        List<Fragment> fragmentList = manager.getFragments();
        // Remove others
        for (Fragment fragment : fragmentList) {
            // Only fragments whose tag contains the sticker prefix are hidden; a null notRemove
            // hides all of them. Hidden fragments stay in the manager, so findStickerFragment can
            // find and show them again on a later category switch.
            if (fragment != notRemove && fragment.getTag() != null && fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")) {
                if (transaction == null)
                    transaction = manager.beginTransaction();
                transaction.hide(fragment);
            }
        }

        if (transaction != null) {
            // Plain commit runs asynchronously, unlike commitNow in removeFragmentsByTag.
            transaction.commit();
        }
    }

    /**
     * This methods removes all Fragments from current {@link FragmentManager} with the {@code tag}
     *
     * @param tag the fragments tag to be removed
     */
    private void removeFragmentsByTag(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null)
            return;

        FragmentTransaction transaction = null;

        List<Fragment> fragmentList = manager.getFragments();
        // Remove matching
        for (Fragment fragment : fragmentList) {
            // Substring match: the tag "CUSTOM_STICKERS_FRAGMENT_TAG" removes
            // "CUSTOM_STICKERS_FRAGMENT_TAG" plus any identifier.
            if (fragment.getTag() != null && fragment.getTag().contains(tag)) {
                if (transaction == null)
                    transaction = manager.beginTransaction();
                transaction.remove(fragment);
            }
        }

        if (transaction != null) {
            transaction.commitNow();
        }
    }

    private DialogFragment findMetadataFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null)
            return null;
        Fragment fragment = manager.findFragmentByTag("CUSTOM_METADATA_FRAGMENT_TAG");
        if (fragment != null) {
            // The cast relies on this tag only being used for the DialogFragment shown in
            // handleStickerItem.
            return (DialogFragment) fragment;
        }
        return null;
    }

    private StickerFragment findStickerFragment(String identifier) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null)
            return null;

        // The tag is the prefix plus the item identifier, e.g. identifier "abc" gives
        // "CUSTOM_STICKERS_FRAGMENT_TAGabc", the same tag onItemSelected uses when adding the
        // fragment.
        Fragment fragment = manager.findFragmentByTag("CUSTOM_STICKERS_FRAGMENT_TAG" + identifier);
        if (fragment != null) {
            return (StickerFragment) fragment;
        }

        return null;
    }

    private ImageStickerLayerSettings getSelectedStickerSettings() {
        // Returns null when nothing is selected or the selected layer is another type, which makes
        // applySticker add a new layer.
        AbsLayerSettings selectedLayerSettings = layerListSettings.getSelected();
        if (selectedLayerSettings instanceof ImageStickerLayerSettings) {
            return (ImageStickerLayerSettings) selectedLayerSettings;
        }
        return null;
    }

    public void onItemSelected(StringKeyItem item) {
        // Only the first StickerItem click passes until the flag clears; a StickerItem clicked
        // while the flag is set falls through to the type checks below.
        if (!selectionInProgress && item instanceof StickerItem) {
            selectionInProgress = true;
            handleStickerItem((StickerItem) item);
        } else if (item instanceof AddPersonalStickerItem) {
            launchImagePicker();
        } else if (item instanceof ItemListItem) {
            recyclerView.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            // Passing null hides every sticker fragment, since a list category uses the
            // RecyclerView instead.
            removeOtherStickerFragments(null);

            int position = horizontalAdapter.getEntityPosition(item);
            // Stored so onAttached and the refresh methods can restore this category later.
            uiState.setLastSelectedIndex(position);

            // Scrolling to 0 before swapping the data makes a newly chosen category start at its
            // first sticker.
            recyclerView.scrollToPosition(0);
            recyclerAdapter.setData(((ItemListItem) item).getItems());
            if (expandView == null)
                return;
            // Posted, so the hide runs on the view's message queue after the visibility and data
            // changes above.
            expandView.post(this::hideExpandView);
        } else if (item instanceof FragmentStickerItem) {
            // An existing fragment for this identifier is reused and shown; otherwise a new one is
            // created and added below.
            StickerFragment fragmentToShow = findStickerFragment(item.getIdentifier());
            recyclerView.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);

            int position = horizontalAdapter.getEntityPosition(item);
            uiState.setLastSelectedIndex(position);

            FragmentManager manager = getSupportFragmentManager();

            if (fragmentToShow == null) {
                Class fragmentClass = ((FragmentStickerItem) item).getFragmentClass();
                try {
                    fragmentToShow = (StickerFragment) fragmentClass.newInstance();
                    // The fragment reports chosen images back through onImageSourceSelected on
                    // this listener.
                    fragmentToShow.setListener(this);
                    if (manager != null)
                        manager.beginTransaction()
                                .add(StickerIds.fragmentContainer, fragmentToShow, "CUSTOM_STICKERS_FRAGMENT_TAG" + item.getIdentifier())
                                .commitAllowingStateLoss();
                } catch (Exception e) {
                    // If creation fails, fragmentToShow stays null and the call below hides every
                    // sticker fragment.
                    e.printStackTrace();
                }
            } else if (manager != null)
                manager.beginTransaction()
                        .show(fragmentToShow)
                        .commitAllowingStateLoss();

            // Hides every other sticker fragment, so only the chosen category's fragment stays
            // visible in the container.
            removeOtherStickerFragments(fragmentToShow);

            if (expandView == null)
                return;
            expandView.post(this::hideExpandViewLater);
        }

    }

    private void hideExpandViewLater() {
        expandView.hide();
    }

    private void hideExpandView() {
        expandView.hide();
    }

    @Override
    public void onItemMoved(List list, int fromPosition, int toPosition) {

    }

    @Override
    public void onItemRangeRemoved(List list, int fromPosition, int toPosition) {

    }

    @Override
    public void onItemChanged(List list, int index) {

    }

    @Override
    public void onItemRemoved(List list, int index) {

    }

    @Override
    public void onItemWillBeRemoved(List list, int index) {

    }

    @Override
    public void onListChanged(List list) {

    }

    /**
     * Register new Item at UI
     */
    @Override
    public void onItemAdded(List list, int index) {
        // After a 100 ms delay, the stored category is reselected only if it is exactly the index
        // just added.
        horizontalList.postDelayed(() -> refreshSelectedIndex(index), 100);
    }

    /**
     * Register new Item at UI
     */
    @Override
    public void onItemRangeAdded(List list, int startIndex, int endIndex) {
        horizontalList.postDelayed(() -> refreshSelectedRange(startIndex, endIndex), 100);
    }

    private void refreshSelectedIndex(int index) {
        if (uiState.getLastSelectedIndex() == index) {
            horizontalAdapter.setSelectionIndex(index);
            horizontalAdapter.scrollToIndex(index);
        }
    }

    private void refreshSelectedRange(int startIndex, int endIndex) {
        // The end index is exclusive here: with a range of 2 to 5, a stored index of 3 is
        // reselected, but a stored 5 is not.
        if (uiState.getLastSelectedIndex() >= startIndex && uiState.getLastSelectedIndex() < endIndex) {
            horizontalAdapter.setSelectionIndex(uiState.getLastSelectedIndex());
            horizontalAdapter.scrollToIndex(uiState.getLastSelectedIndex());
        }
    }

    /**
     * Opens the image picker, the result is received by {@link #onImagePicked(int, Intent)}
     */
    protected void launchImagePicker() {
        EditorActivity2 activity = getActivity();
        if (activity == null)
            return;
        // The copy constructor gives each launch its own Intent built from the shared template.
        Intent intent = new Intent(pickImageIntent);
        try {
            activity.startActivityForResult(intent, (resultCode, data) -> {
                onImagePicked(resultCode, data);
                return Unit.INSTANCE;
            });
        } catch (ActivityNotFoundException exception) {
            // Thrown when no installed app can handle the intent, which is reported with a toast.
            Toast.makeText(AppContext.getContext(), Strings.noImagePicker, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When ActivityResult is received an the result is arriving here
     * its converted to a {@link ImageStickerAsset} and added to the
     * sticker list
     */
    private void onImagePicked(int resultCode, Intent data) {
        // Any other result code, such as a cancel, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (ImageSourceType.fromUri(data
                    .getData()) == ImageSourceType.IMAGE) {
                ImageStickerAsset imageSticker = ImageStickerAsset.createFromUri(data
                        .getData());

                StateHandler stateHandler = getStateHandler();
                AssetConfig assetConfig = stateHandler.getStateModel(AssetConfig.class);
                // The asset is registered in AssetConfig and then listed among the personal
                // stickers before it is applied.
                assetConfig.updateAssets(true, imageSticker);

                UiConfigSticker uiCfg = stateHandler.getStateModel(UiConfigSticker.class);
                uiCfg.addPersonalSticker(StickerItem.fromConfig(
                        imageSticker
                ));
                // applySticker touches expandView, so it is run through ApplyStickerTask on the
                // main thread.
                ThreadUtils.runOnMainThread(new ApplyStickerTask(this, imageSticker));
            } else {
                Toast.makeText(AppContext.getContext(), Strings.notAnImage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Add a new sticker Layer to the {@link LayerListSettings}
     */
    public void addStickerLayer(ImageStickerAsset sticker) {
        StateHandler stateHandler = getStateHandler();
        SpriteLayerSettings spriteLayerSettings = stateHandler.createSettingsModel(ImageStickerLayerSettings.class, sticker);

        // With auto-select on, the new layer becomes selected and the tool stays open; otherwise
        // the layer is added unselected and the current tool is left.
        boolean autoSelectSprites2 = ((CanvasSettings) stateHandler.getStateModel(CanvasSettings.class)).getAutoSelectSprites();
        if (autoSelectSprites2) {
            layerListSettings.addAndSelectLayer(spriteLayerSettings);
        } else {
            layerListSettings.addLayer(spriteLayerSettings);
            ((UiStateMenu) stateHandler.getStateModel(UiStateMenu.class)).leaveCurrentTool(false);
        }
    }

    /**
     * Sets the sticker for current layer
     */
    public void applySticker(ImageStickerAsset sticker) {
        // A null stickerSettings means no image sticker layer was selected at attach, so a new
        // layer is added; otherwise that layer gets the new source.
        if (stickerSettings == null) {
            addStickerLayer(sticker);
        } else {
            stickerSettings.loadStickerSource(sticker);
            // Stickers with NO_OPTIONS get tint and ink reset to 0, so colours from the previous
            // sticker are not carried over.
            if (ImageStickerAsset.Options.NO_OPTIONS.equals(sticker.getOptions())) {
                stickerSettings.setTintColor(0);
                stickerSettings.setInkColor(0);
            }
            // Only this replace path clears the flag.
            selectionInProgress = false;
        }
        if (expandView != null) {
            // The collapse runs on both the add and the replace path.
            expandView.collapse();
        }
    }

    @Override
    public void onImageSourceSelected(ImageSource imageSource) {
        // Called by StickerFragments through their listener. The asset is registered like an
        // image-picker result, but it is not added to the personal stickers, and is then applied
        // on the main thread.
        final ImageStickerAsset sticker = ImageStickerAsset.createFromImageSource(imageSource);
        getStateHandler().getStateModel(AssetConfig.class).updateAssets(true, sticker);
        ThreadUtils.runOnMainThread(new ThreadUtils.RunOnMainTask() {
            @Override
            public void run() {
                applySticker(sticker);
            }
        });
    }
}
