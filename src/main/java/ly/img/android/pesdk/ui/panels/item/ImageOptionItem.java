/*
 * Builds an IntegerOptionItem for a mode by looking up its title and icon in two static tables,
 * then shows it with the IMAGE_OPTION layout. Both lookups run as arguments to the super call,
 * which is why they are static. Parceling adds nothing beyond IntegerOptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import textdesignresources.ImageResIds;
import textdesignresources.NameResIds;
import panelresources.ColorIds;
import panelresources.DrawableIds;
import panelresources.LayoutIds;

/**
 * Default Item for Mode List integer Mode
 */
public class ImageOptionItem extends IntegerOptionItem {
  public static final Parcelable.Creator<ImageOptionItem> CREATOR = new Parcelable.Creator<ImageOptionItem>() {
    @Override
    public ImageOptionItem createFromParcel(Parcel source) {
      return new ImageOptionItem(source);
    }

    @Override
    public ImageOptionItem[] newArray(int size) {
      return new ImageOptionItem[size];
    }
  };

  /**
   * @param mode        the mode that this item change
   */
  public ImageOptionItem(int mode) {
    // Arguments are evaluated left to right, so getNameResId runs first. It throws for any mode
    // outside 0 to 5, which makes such a mode fail before ImageSource.create is reached.
    super(mode, getNameResId(mode), ImageSource.create(getImageResId(mode)));
  }

  protected ImageOptionItem(Parcel in) {
    super(in);
  }

  /**
   * Modes 3 and 4 map to color ids rather than name ids; for example, mode 4 yields
   * ColorIds.COLOR_PRIMARY as the title value.
   */
  static int getNameResId(int mode) {
    switch (mode) {
      case 1:
        return NameResIds.OPTION_1;
      case 2:
        return NameResIds.OPTION_2;
      case 3:
        return ColorIds.COLOR_SECONDARY;
      case 4:
        return ColorIds.COLOR_PRIMARY;
      case 5:
        return NameResIds.OPTION_5;
      case 0:
        return NameResIds.OPTION_0;
      default:
        throw new RuntimeException();
    }
  }

  /**
   * Unlike the name table, this one never throws. Modes 1, 3 and 4, and any unknown mode, fall
   * back to OPTION_DEFAULT.
   */
  protected static int getImageResId(int mode) {
    switch (mode) {
      case 0:
        return ImageResIds.INACTIVE_IMAGE;
      case 5:
        return DrawableIds.OPTION_5;
      case 2:
        return DrawableIds.ICON_MISC;
      default:
        return DrawableIds.OPTION_DEFAULT;
    }
  }

  /**
   * Simple get Layout
   *
   * @return the Layout id as Integer
   */
  @Override
  public int getLayout() {
    return LayoutIds.IMAGE_OPTION;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
