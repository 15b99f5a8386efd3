package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import uiresources.LayoutIds;

/**
 * ViewHolder for folder items. A click dispatches an item click.
 *
 */
public class FolderViewHolder extends OptionAdapter.ItemViewHolder implements View.OnClickListener {
    /**
     * The title textView that is used to show the items name.
     */
    private final TextView textView;
    /**
     * The imageView that is used to show the item thumbnails if available.
     */
    private final ImageSourceView imageView;

    /**
     * The content holder view, maybe you have to use this to clear the state of the view because RecyclerView are recycled
     */
    public final View contentHolder;

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object createAsyncData(Object item) {
        return createAsyncData((FolderItem) item);
    }

    @Override
    protected void bindData(Object item, Object data) {
        bindData((FolderItem) item, (Bitmap) data);
    }

    @Override
    protected void bindData(Object item) {
        bindData((FolderItem) item);
    }

    /**
     * Returns null for static thumbnails, which bindData(FolderItem) sets directly.
     */
    protected Bitmap createAsyncData(FolderItem item) {
        if (item.hasStaticThumbnail()) {
            return null;
        }

        // 64 scaled by uiDensity, so a density of 3.0 gives a 192 pixel bitmap.
        int size = Math.round(uiDensity * 64);

        return item.getThumbnailBitmap(size);
    }

    protected void bindData(FolderItem item) {
        this.itemView.setContentDescription(item.getName());
        // Selection comes from the item itself, because setSelectedState does nothing for folders.
        this.itemView.setSelected(item.isSelected());

        if (textView != null) {
            textView.setText(item.getName());
        }

        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setAlpha(1);
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Hides the old thumbnail of a recycled view until the loaded bitmap is bound.
                imageView.setAlpha(0);
            }
        }
    }

    protected void bindData(FolderItem item, Bitmap bitmap) {
        if (imageView != null) {
            // Makes the image visible again after the alpha of 0 that was set while waiting.
            imageView.setAlpha(1);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Looks up the child views and registers the click listener on the {@link #contentHolder}.
     *
     * @param itemView The root view of this item
     */
    public FolderViewHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(LayoutIds.TEXT_VIEW);
        imageView = itemView.findViewById(LayoutIds.IMAGE_VIEW);
        contentHolder = itemView.findViewById(LayoutIds.CONTENT_HOLDER);
        // Folders take touches; SpaceFillViewHolder turns this off.
        receiveTouches = true;

        contentHolder.setOnClickListener(this);
    }

    /**
     * Called when the {@link #contentHolder} view is clicked. It dispatches an
     * {@link #dispatchOnItemClick() OnItemClick} event.
     *
     * @param view The view that is clicked
     */
    @Override
    public void onClick(View view) {
        // No selection is dispatched for folders, only the item click.
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        // DO nothing
    }
}
