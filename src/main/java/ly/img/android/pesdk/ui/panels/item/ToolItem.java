package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import textresources.AlignResIds;
import textresources.Strings;
import panelresources.ColorIds;
import panelresources.DrawableIds;
import panelresources.LayoutIds;

/**
 * A tool button with images or string
 */
public class ToolItem extends IntegerOptionItem {

  public static final Parcelable.Creator<ToolItem> CREATOR = new Parcelable.Creator<ToolItem>() {
    @Override
    public ToolItem createFromParcel(Parcel source) {
      return new ToolItem(source);
    }

    @Override
    public ToolItem[] newArray(int size) {
      return new ToolItem[size];
    }
  };


  /**
   * @param mode        the mode that this item change
   */
  public ToolItem(int mode) {
    // The helpers are static so they can run inside the super call. The name lookup runs first, so
    // an unknown mode throws before any image is created.
    super(mode, getNameResId(mode), ImageSource.create(getImageResId(mode)));
  }

  /**
   * Only modes 0 to 13 are accepted. Any other mode throws RuntimeException.
   */
  public static int getNameResId(int mode) {
    switch (mode) {
      case 0:
        return Strings.TOOL_NAME_0;
      case 1:
        return Strings.TOOL_NAME_1;
      case 2:
        return Strings.TOOL_NAME_2;
      case 3:
        return Strings.TOOL_NAME_3;
      case 4:
        return Strings.TOOL_NAME_4;
      case 5:
        return Strings.TOOL_NAME_5;
      case 6:
        return Strings.TOOL_NAME_6;
      case 7:
        return Strings.TOOL_NAME_7;
      case 8:
        return Strings.TOOL_NAME_8;
      case 9:
        return Strings.TOOL_NAME_9;
      case 10:
        return Strings.TOOL_NAME_10;
      case 11:
        // Modes 11 and 12 take their name resource from ColorIds.
        return ColorIds.COLOR_SECONDARY;
      case 12:
        return ColorIds.COLOR_PRIMARY;
      case 13:
        return Strings.TOOL_NAME_13;
      default:
        throw new RuntimeException();
    }
  }

  /**
   * Modes without a case get 0 instead of a drawable id. Only modes 2, 6, 7, 8, 9 and 13 get an
   * icon here.
   */
  private static int getImageResId(int mode) {
    switch (mode) {
      case 2:
        return AlignResIds.ALIGN_ICON;
      case 6:
        return DrawableIds.TOOL_ICON_6;
      case 7:
        return DrawableIds.TOOL_ICON_7;
      case 8:
        return DrawableIds.TOOL_ICON_8;
      case 9:
        return DrawableIds.ICON_MISC;
      case 13:
        return DrawableIds.TOOL_ICON_13;
      default:
        return 0;
    }
  }

  /**
   * Simple get Layout
   *
   * @return the Layout id as Integer
   */
  @Override
  public int getLayout() {
    return LayoutIds.TOOL;
  }

  /**
   * Returns true if item is a selectable item
   *
   * @return -> true if item is selectable
   */
  @Override
  public boolean isSelectable() {
    // Subclasses inherit false unless they override this.
    return false;
  }

  /**
   * Bitmap is true if item has a static preview
   *
   * @return -> true if item has a static bitmap
   * @see #getThumbnailBitmap(int)
   */
  @Override
  public boolean hasStaticThumbnail() {
    return true;
  }

  /**
   * Returns the static thumbnail, the scale factor is ignored
   *
   * @return thumbnailBitmap that can be null
   * @see #hasStaticThumbnail()
   */
  @Override
  public Bitmap getThumbnailBitmap(int scaleFactor) {
    // Calls the no-argument version, which subclasses may override. A subclass whose no-argument
    // version calls back into this method must also override this one, as DualImageItem does, or
    // the two call each other forever.
    return getThumbnailBitmap();
  }

  protected ToolItem(Parcel in) {
    super(in);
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
