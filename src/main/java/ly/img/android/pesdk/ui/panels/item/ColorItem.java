package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorConfig;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import panelresources.LayoutIds;

/**
 * A panel item that shows a color
 */
public class ColorItem extends PanelItem {
  public static final Parcelable.Creator<ColorItem> CREATOR = new Parcelable.Creator<ColorItem>() {
    @Override
    public ColorItem createFromParcel(Parcel source) {
      return new ColorItem(source);
    }

    @Override
    public ColorItem[] newArray(int size) {
      return new ColorItem[size];
    }
  };
  /**
   * Must be non-null. equals, hashCode and the thumbnail all call into it.
   */
  private ColorConfig config;

  /**
   * Color item with title as resId
   *
   * @param name   the Title resId
   * @param config the color config
   */
  public ColorItem(int name, ColorConfig config) {
    super(name);
    this.config = config;
  }

  /**
   * Returns the config
   *
   * @return the config
   */
  public ColorConfig getConfig() {
    return config;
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
    return getThumbnailBitmap(1);
  }

  /**
   * Returns a 1x1 bitmap of the config color
   *
   * @return the color bitmap
   * @see #hasStaticThumbnail()
   */
  @Override
  public Bitmap getThumbnailBitmap(int scaleFactor) {
    // scaleFactor is not used. The result is always a 1x1 ARGB_8888 bitmap of the config color.
    int[] c = new int[]{config.getColor(), config.getColor()};
    return Bitmap.createBitmap(c, 1, 1, Bitmap.Config.ARGB_8888);
  }

  /**
   * A color item with string identifier
   *
   * @param identifier - item identifier
   * @param config     the color config
   */
  public ColorItem(String identifier, ColorConfig config) {
    super(identifier);
    this.config = config;
  }

  /**
   * Reads in the order writeToParcel writes: superclass fields first, then the config.
   */
  protected ColorItem(Parcel in) {
    super(in);
    config = in.readParcelable(ColorConfig.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(this.getConfig(), flags);
  }


  @Override
  public Class getViewHolderClass() {
    return ColorViewHolder.class;
  }

  /**
   * Simple get Layout
   *
   * @return the Layout id as Integer
   */
  @Override
  public int getLayout() {
    return LayoutIds.COLOR;
  }


  /**
   * Returns true if item is a selectable item
   *
   * @return -> true if item is selectable
   */
  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    // Only the config is compared. Two items with equal configs are equal whatever their name or
    // identifier, and whichever subclass they are, unless that subclass overrides this.
    return o instanceof ColorItem && this.config.equals(((ColorItem) o).config);
  }

  @Override
  public int hashCode() {
    // Hashes only the config, matching equals.
    return config.hashCode();
  }

}
