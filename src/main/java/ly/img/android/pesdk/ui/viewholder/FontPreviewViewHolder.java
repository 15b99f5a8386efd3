package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem;

import fontresources.PreviewIds;

/**
 * This ViewHolder is used to show a preview of a font
 *
 */
public class FontPreviewViewHolder extends OptionAdapter.ItemViewHolder implements View.OnClickListener {
    /**
     * This TextView shows a sample text in the bound font
     */
    private final TextView textView;
    /**
     * Just a simpler TextView to show the name of the item
     */
    private final TextView labelView;
    /**
     * The content holder view, maybe you have to use this to clear the state of the view because RecyclerView are recycled
     */
    private final View contentHolder;
    /**
     * This {@link AssetConfig} is used to get the {@link FontAsset} list
     */
    private AssetConfig assetConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object createAsyncData(Object item) {
        return createAsyncData((FontPreviewItem) item);
    }

    @Override
    protected void bindData(Object item, Object data) {
        bindData((FontPreviewItem) item, (Typeface) data);
    }

    @Override
    protected void bindData(Object item) {
        bindData((FontPreviewItem) item);
    }

    /**
     * Fetches the matching Font from {@link #assetConfig}
     *
     * @param item The data item that is bound
     * @return It will returns the Typeface for this font id
     */
    protected Typeface createAsyncData(FontPreviewItem item) {
        // Returns the typeface of the FontAsset that matches this item in the configured asset
        // list; the result is handed to bindData(FontPreviewItem, Typeface).
        return item.getConfig(assetConfig.getAssetList(FontAsset.class)).getTypeface();
    }

    /**
     * @param item The data item that is bound. It gets the matching {@link FontAsset} from the list of
     *             {@link FontAsset} and, if it is ready, sets its {@link FontAsset#getTypeface() Typeface} on the
     *             {@link #textView}
     */
    protected void bindData(FontPreviewItem item) {
        FontAsset config = item.getConfig(assetConfig.getAssetList(FontAsset.class));

        // If the asset is not ready, the TextView keeps the typeface it already has, which for a
        // recycled view is the previous item's, until the loaded typeface is bound.
        if (config.isReady()) {
            textView.setTypeface(config.getTypeface());
        }
        // The sample is always FontAsset.fallbackName, so every preview row shows the same text in
        // its own font.
        textView.setText(FontAsset.fallbackName);
        labelView.setText(item.getName());
    }

    /**
     * Sets the Typeface loaded by {@link #createAsyncData(FontPreviewItem)} on the {@link #textView}
     *
     * @param item           The data item that is bound
     * @param typefaceResult The preloaded async result
     */
    protected void bindData(FontPreviewItem item, Typeface typefaceResult) {
        super.bindData(item, typefaceResult);
        // Replaces any typeface set in bindData(FontPreviewItem) with the loaded one.
        textView.setTypeface(typefaceResult);
    }

    /**
     * Looks up the child views, registers the click listener on the {@link #contentHolder} and gets the
     * {@link #assetConfig}.
     *
     * @param itemView The root view of this item
     */
    public FontPreviewViewHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(PreviewIds.TEXT_VIEW);
        labelView = itemView.findViewById(PreviewIds.LABEL_VIEW);

        contentHolder = itemView.findViewById(PreviewIds.CONTENT_HOLDER);
        contentHolder.setOnClickListener(this);

        // Read once per holder, so every bind looks up fonts in this same AssetConfig.
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
    }

    /**
     * Called when the {@link #contentHolder} view is clicked. It dispatches an
     * {@link #dispatchOnItemClick() OnItemClick} event and a {@link #dispatchSelection() SelectedState} event.
     *
     * @param view The view that is clicked
     */
    @Override
    public void onClick(View view) {
        // The item click is dispatched before the selection, the reverse of the color and blend
        // holders.
        dispatchOnItemClick();
        dispatchSelection();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }
}
