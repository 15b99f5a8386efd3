/*
 * Wraps a BlendMode as a selectable list entry whose identifier is the mode's enum name. Equality
 * and hashing depend on the mode alone. The mode travels through a Parcel as its ordinal, written
 * after StringKeyItem's fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;

import blending.BlendMode;
import vl.ViewHolderLayouts;

public class BlendModeItem extends StringKeyItem {
    public static final Parcelable.Creator<BlendModeItem> CREATOR
            = new Parcelable.Creator<BlendModeItem>() {
        public BlendModeItem createFromParcel(Parcel in) {
            return new BlendModeItem(in);
        }

        public BlendModeItem[] newArray(int size) {
            return new BlendModeItem[size];
        }
    };

    protected BlendMode blendMode;

    public BlendModeItem(int titleResId, BlendMode blendMode) {
        // blendMode.name() is evaluated before the field is set, so a null mode throws
        // NullPointerException here.
        super(blendMode.name(), titleResId);
        this.blendMode = blendMode;
    }

    protected BlendModeItem(Parcel parcel) {
        super(parcel);
        // Reads the int that writeToParcel wrote after super's fields. -1 restores null; any other
        // value indexes BlendMode.values(), so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        int i = parcel.readInt();
        this.blendMode = i == -1 ?
                null :
                BlendMode.values()[i];
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Items of the same class match when they hold the same mode, whatever their titles; because
     * enum constants are singletons, != is a complete comparison.
     */
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BlendModeItem styleItem = (BlendModeItem) obj;
        if (this.blendMode != styleItem.blendMode) result = false;
        return result;
    }

    public BlendMode getBlendMode() {
        return this.blendMode;
    }

    public int getLayout() {
        return ViewHolderLayouts.a;
    }

    public Class getViewHolderClass() {
        return BlendModeViewHolder.class;
    }

    public int hashCode() {
        BlendMode blendMode = this.blendMode;
        // A null mode hashes to 0, which agrees with equals, where two null modes compare equal.
        return blendMode != null ? blendMode.hashCode() : 0;
    }

    public boolean isSelectable() {
        return true;
    }

    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        BlendMode blendMode = this.blendMode;
        // Stores the ordinal, so the reading side must have the same BlendMode declaration order.
        parcel.writeInt(blendMode == null ? -1 : blendMode.ordinal());
    }
}
