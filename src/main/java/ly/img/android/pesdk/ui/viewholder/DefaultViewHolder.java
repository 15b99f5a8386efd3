package ly.img.android.pesdk.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import configuration.ConfigType;
import uiresources.LayoutIds;

/**
 * Default ViewHolder to handle basic shared UI behaviours in list scenes. In example handle item selection clicks.
 *
 */
public class DefaultViewHolder extends OptionAdapter.ItemViewHolder implements View.OnClickListener {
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
     * The context of the item view
     */
    private final Context context;

    /**
     * {@inheritDoc}
     */

    @Override
    protected Object createAsyncData(Object item) {
        return createAsyncData((PanelItem) item);
    }

    @Override
    protected void bindData(Object item, Object data) {
        bindData((PanelItem) item, (ThumbnailHolder) data);
    }

    @Override
    protected void bindData(Object item) {
        bindData((PanelItem) item);
    }

    /**
     * A null result means there is nothing to load: there is no image view, or the static
     * thumbnail was already set in bindData(PanelItem).
     */
    protected ThumbnailHolder createAsyncData(PanelItem item) {
        if (imageView == null || item.hasStaticThumbnail()) {
            return null;
        }

        ImageSource thumbnailSource = item.getThumbnailSource();
        // A GIF source is kept as a Drawable only in the VESDK config; every other case becomes a
        // bitmap.
        if (thumbnailSource != null
                && thumbnailSource.getImageFormat() == ImageFileFormat.GIF
                && ConfigType.fromContext(context) == ConfigType.VESDK) {
            return new ThumbnailHolder(thumbnailSource.getDrawable());
        }

        // Thumbnail edge in pixels is 64 scaled by uiDensity, so 2.75 gives 176 and 1.5 gives 96.
        int size = Math.round(uiDensity * 64);
        return new ThumbnailHolder(item.getThumbnailBitmap(size));
    }

    protected void bindData(PanelItem item) {
        this.itemView.setContentDescription(item.getName());

        if (textView != null) {
            textView.setText(item.getName());
        }

        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Clears the picture a recycled view may still show until the loaded thumbnail is
                // bound.
                imageView.setImageBitmap(null);
            }
        }
    }

    protected void bindData(PanelItem item, ThumbnailHolder thumbnail) {
        // A null holder, from the early return in createAsyncData, leaves the image as
        // bindData(PanelItem) set it.
        if (imageView != null && thumbnail != null) {
            // The bitmap takes precedence; the drawable is used only when the holder was built
            // from one.
            if (thumbnail.bitmap != null) {
                imageView.setImageBitmap(thumbnail.bitmap);
            } else {
                imageView.setImageDrawable(thumbnail.drawable);
            }
        }
    }

    /**
     * Looks up the child views and registers the click listener on the {@link #contentHolder}.
     *
     * @param itemView The root view of this item
     */
    public DefaultViewHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(LayoutIds.TEXT_VIEW);
        imageView = itemView.findViewById(LayoutIds.IMAGE_VIEW);
        contentHolder = itemView.findViewById(LayoutIds.CONTENT_HOLDER);

        // Every layout used with this holder needs a content holder; a missing one throws here.
        contentHolder.setOnClickListener(this);

        // Kept for the ConfigType.fromContext check in createAsyncData.
        this.context = itemView.getContext();
    }

    /**
     * Called when the {@link #contentHolder} view is clicked. It dispatches a
     * {@link #dispatchSelection() SelectedState} event and an {@link #dispatchOnItemClick() OnItemClick} event.
     *
     * @param view The view that is clicked
     */
    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    /**
     * Holds exactly one of bitmap or drawable, depending on the constructor used; the other stays
     * null.
     */
    protected static class ThumbnailHolder {
        private Bitmap bitmap;
        private Drawable drawable;

        ThumbnailHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
        ThumbnailHolder(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
