/*
 * Turns an integer option code into a panel entry by looking up a title resource and an icon
 * resource for it. The constructor calls getTitleResId first and getIconResId second. Each throws
 * RuntimeException for codes it does not list, so only codes known to both mappings build an item.
 * Only four codes are selectable.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import el.ColorIds;
import el.DrawableIds;
import el.LayoutIds2;
import xl.IconIds;
import xl.StringIds;

public class OptionItem extends IntegerOptionItem {
    public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    public OptionItem(int value) {
        // Example: code 3 takes its title and icon from the case 3 branches. Code 0 passes the
        // title lookup but then throws "Option not supported" from getIconResId, as do 8 and 9.
        // Code 15 already fails in the title lookup.
        super(value, getTitleResId(value), ImageSource.create(getIconResId(value)));
    }

    protected OptionItem(Parcel parcel) {
        super(parcel);
    }

    public static int getIconResId(int i) {
        // Listed codes are 1 to 7, 10 to 14 and 16, with 1 and 2 sharing one drawable; everything
        // else throws.
        switch (i) {
            case 1:
            case 2:
                return DrawableIds.e;
            case 3:
                return DrawableIds.n;
            case 4:
                return DrawableIds.o;
            case 7:
                return DrawableIds.f;
            case 10:
                return IconIds.b;
            case 11:
                return IconIds.c;
            case 12:
                return IconIds.a;
            case 13:
                return DrawableIds.p;
            case 5:
                return DrawableIds.E;
            case 6:
                return DrawableIds.F;
            case 14:
                return DrawableIds.B;
            case 16:
                return DrawableIds.s;
            default:
                throw new RuntimeException("Option not supported");
        }
    }

    public static int getTitleResId(int i) {
        // Accepts 0 to 14 and 16, with 1 and 2 sharing a title; the failure message includes the
        // code, for example "Option not supported id:15".
        switch (i) {
            case 0:
                return StringIds.a;
            case 1:
            case 2:
                return StringIds.d;
            case 3:
                return StringIds.h;
            case 4:
                return StringIds.i;
            case 7:
                return StringIds.f;
            case 5:
                return StringIds.n;
            case 6:
                return StringIds.c;
            case 9:
                return ColorIds.b;
            case 8:
                return ColorIds.a;
            case 10:
                return StringIds.e;
            case 11:
                return StringIds.m;
            case 12:
                return StringIds.b;
            case 13:
                return StringIds.j;
            case 14:
                return StringIds.l;
            case 16:
                return StringIds.g;
            default:
                throw new RuntimeException("Option not supported id:" + i);
        }
    }

    public int describeContents() {
        return 0;
    }

    public int getLayout() {
        return LayoutIds2.f;
    }

    public boolean hasStaticThumbnail() {
        return true;
    }

    /**
     * Codes 10, 11, 12 and 13 give true; every other code gives false.
     */
    public boolean isSelectable() {
        int i = this.value;
        return i == 12 || i == 10 || i == 11 || i == 13;
    }
}
