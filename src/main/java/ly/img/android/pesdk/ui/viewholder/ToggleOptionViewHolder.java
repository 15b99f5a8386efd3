package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem;

import uiresources.LayoutIds;

/**
 * ViewHolder of {@link ToggleOptionItem}s. The state of the item is shown as the enabled state of
 * the image and title views, so their drawables and colors can differ per state; the
 * {@link #contentHolder} stays enabled and tappable.
 */
public class ToggleOptionViewHolder extends DefaultViewHolder {
    private final View imageView;
    private final View textView;

    public ToggleOptionViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(LayoutIds.IMAGE_VIEW);
        textView = itemView.findViewById(LayoutIds.TEXT_VIEW);
    }

    @Override
    protected void bindData(PanelItem item) {
        super.bindData(item);
        boolean enabled = ((ToggleOptionItem) item).isEnabled();
        if (imageView != null) {
            imageView.setEnabled(enabled);
        }
        if (textView != null) {
            textView.setEnabled(enabled);
        }
    }
}
