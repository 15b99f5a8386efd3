package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ImageSourcePair;
import panelresources.DrawableIds;
import panelresources.LayoutIds;

/**
 * A two image button
 */
public class DualImageItem extends ToolItem {
  public static final Parcelable.Creator<DualImageItem> CREATOR = new Parcelable.Creator<DualImageItem>() {
    @Override
    public DualImageItem createFromParcel(Parcel source) {
      return new DualImageItem(source);
    }

    @Override
    public DualImageItem[] newArray(int size) {
      return new DualImageItem[size];
    }
  };
  /**
   * Which image of the pair is shown. It is passed to pair.getBitmap as is.
   */
  private int index;
  private ImageSourcePair pair;

  /**
   * Name and icon come from ToolItem for this mode. pair stays null for any mode other than 3 or
   * 4.
   */
  public DualImageItem(int mode, int index) {
    super(mode);
    this.index = index;

    // Only modes 3 and 4 have an image pair
    switch (mode) {
      case 3:
        pair = new ImageSourcePair(
            ImageSource.create(DrawableIds.PAIR_3_FIRST),
            ImageSource.create(DrawableIds.PAIR_3_SECOND)
        );
        break;
      case 4:
        pair = new ImageSourcePair(
            ImageSource.create(DrawableIds.PAIR_FIRST),
            ImageSource.create(DrawableIds.PAIR_SECOND)
        );
        break;
    }
  }

  /**
   * Changes only which image of the pair the thumbnail returns.
   */
  public void setIndex(int index) {
    this.index = index;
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
   * Bitmap is true if item has a static preview
   *
   * @return -> true if item has a static bitmap
   * @see #getThumbnailBitmap(int)
   */
  @Override
  public boolean hasStaticThumbnail() {
    return false;
  }

  /**
   * Returns the static thumbnail if exist
   *
   * @return thumbnailBitmap that can be null
   * @see #hasStaticThumbnail()
   */
  @Override
  public Bitmap getThumbnailBitmap() {
    // The override below ignores the scale factor, so any value works here.
    return getThumbnailBitmap(0);
  }

  /**
   * The thumbnail comes from the image pair, so there is no resource id
   *
   * @return 0
   * @see #hasStaticThumbnail()
   */
  @Override
  public int getThumbnailResId() {
    return 0;
  }

  /**
   * Returns the image of the pair at the current index
   *
   * @return the image bitmap
   * @see #hasStaticThumbnail()
   */
  @Override
  public Bitmap getThumbnailBitmap(int scaleFactor) {
    // Needs a pair, so this works only for modes 3 and 4.
    return pair.getBitmap(index);
  }

  /**
   * Reads in the order writeToParcel writes: superclass, index, then pair.
   */
  protected DualImageItem(Parcel in) {
    super(in);
    this.index = in.readInt();
    this.pair = in.readParcelable(ImageSourcePair.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.index);
    dest.writeParcelable(this.pair, flags);
  }
}
