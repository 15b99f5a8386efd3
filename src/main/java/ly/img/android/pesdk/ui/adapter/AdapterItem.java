package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;

/**
 * An entry of an {@link OptionAdapter} list. It names the layout of its row and the
 * {@link OptionAdapter.ItemViewHolder} class that binds it; the adapter creates that holder by
 * reflection through its public (View) constructor.
 */
public interface AdapterItem extends Parcelable {
    /**
     * The layout resource of the row.
     */
    int getLayout();

    /**
     * The layout resource of the row in a list of the given flavor, one of the FLAVOR_ values of
     * {@link ly.img.android.pesdk.ui.panels.item.PanelItem}.
     */
    int getLayout(String flavor);

    /**
     * The {@link OptionAdapter.ItemViewHolder} subclass that binds this item.
     */
    Class getViewHolderClass();

    /**
     * Whether a tap makes this item the selected entry of its list.
     */
    boolean isSelectable();
}
