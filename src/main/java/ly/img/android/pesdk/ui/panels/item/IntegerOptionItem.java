/*
 * Panel item that carries a single int value alongside PanelItem's name and thumbnail. The value
 * is appended to the parcel after PanelItem's fields. Equality is by identity only, so two items
 * holding the same value are still different.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import el.LayoutIds2;

public class IntegerOptionItem extends PanelItem {
    public final static Parcelable.Creator<IntegerOptionItem> CREATOR
            = new Parcelable.Creator<IntegerOptionItem>() {
        public IntegerOptionItem createFromParcel(Parcel in) {
            return new IntegerOptionItem(in);
        }

        public IntegerOptionItem[] newArray(int size) {
            return new IntegerOptionItem[size];
        }
    };
    protected int value;

    /**
     * Uses PanelItem's no-arg constructor, so name and thumbnail stay null until set later.
     */
    public IntegerOptionItem(int value) {
        this.value = value;
    }

    /**
     * The title resource id is turned into a string through AppContext right away; the thumbnail
     * stays null.
     */
    public IntegerOptionItem(int value, int titleResId) {
        super(titleResId);
        this.value = value;
    }

    public IntegerOptionItem(int value, int titleResId, ImageSource thumbnailSource) {
        super(titleResId, thumbnailSource);
        this.value = value;
    }

    public IntegerOptionItem(int value2, String title, ImageSource thumbnailSource) {
        super(title, thumbnailSource);
        this.value = value2;
    }

    protected IntegerOptionItem(Parcel parcel) {
        super(parcel);
        // The read order mirrors writeToParcel: PanelItem's fields first, then the value.
        this.value = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        // Compares references only; the hashCode inherited from Object stays consistent with this.
        return obj == this;
    }

    public int getLayout() {
        return LayoutIds2.f;
    }

    public int getValue() {
        return this.value;
    }

    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    public boolean isSelectable() {
        return true;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.value);
    }
}
