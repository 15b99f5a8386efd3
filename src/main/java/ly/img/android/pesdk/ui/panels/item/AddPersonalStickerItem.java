/*
 * List entry with the fixed identifier "imgly_add_personal_sticker". It can be clicked but not
 * selected, and it keeps StringKeyItem's parcel layout unchanged.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import el.DrawableIds;
import xl.ItemLayoutIds;
import xl.StringIds;

public class AddPersonalStickerItem extends StringKeyItem {

    public static final Parcelable.Creator<AddPersonalStickerItem> CREATOR = new Parcelable.Creator<AddPersonalStickerItem>() {
        public AddPersonalStickerItem createFromParcel(Parcel parcel) {
            return new AddPersonalStickerItem(parcel);
        }

        public AddPersonalStickerItem[] newArray(int i) {
            return new AddPersonalStickerItem[i];
        }
    };

    /**
     * The title is resolved from its resource id through AppContext when the item is built, and
     * the thumbnail source is created from a drawable id.
     */
    public AddPersonalStickerItem() {
        super("imgly_add_personal_sticker", StringIds.a, ImageSource.create(DrawableIds.j));
    }

    public AddPersonalStickerItem(String str, int i, ImageSource thumbnailSource) {
        super(str, i, thumbnailSource);
    }

    protected AddPersonalStickerItem(Parcel parcel) {
        super(parcel);
    }

    public int getLayout() {
        return ItemLayoutIds.c;
    }

    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Returns false unconditionally, whatever identifier or title the item was built with.
     */
    public boolean isSelectable() {
        return false;
    }

    /**
     * Writes nothing beyond super, which matches the parcel constructor reading only through
     * super.
     */
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }
}
