/*
 * Selectable overlay entry keyed by a string identifier and shown through OverlayViewHolder. It
 * keeps StringKeyItem's parcel layout and picks its layout from the identifier and a static flag.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

import vl.ViewHolderLayouts;

public class OverlayItem extends StringKeyItem {
    public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {

       public OverlayItem createFromParcel(Parcel parcel) {
          return new OverlayItem(parcel);
       }

       public OverlayItem[] newArray(int size) {
          return new OverlayItem[size];
       }
    };

    public OverlayItem(String identifier, int titleResId, ImageSource thumbnailSource) {
        super(identifier, titleResId, thumbnailSource);
    }

    public OverlayItem(String identifier, String title, ImageSource thumbnailSource) {
        super(identifier, title, thumbnailSource);
    }

    protected OverlayItem(Parcel parcel) {
        super(parcel);
    }

    public int describeContents() {
        return 0;
    }

    public int getLayout() {
        // Picks ViewHolderLayouts.c only when the identifier is "imgly_overlay_none" and
        // OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM is true. Any other identifier,
        // or the flag being off, gives ViewHolderLayouts.b. A null identifier throws
        // NullPointerException here.
        return this.identifier.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM?ViewHolderLayouts.c:ViewHolderLayouts.b;
    }

    public Class getViewHolderClass() {
        return OverlayViewHolder.class;
    }

    public boolean isSelectable() {
        return true;
    }

    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }
}
