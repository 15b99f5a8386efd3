package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorConfig;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import panelresources.LayoutIds;

/**
 * A color item that can also carry a width and height. Its config is a mutable ColorValue.
 */
public class ColorRatioItem extends ColorItem {
  public static final Parcelable.Creator<ColorRatioItem> CREATOR = new Parcelable.Creator<ColorRatioItem>() {
    @Override
    public ColorRatioItem createFromParcel(Parcel source) {
      return new ColorRatioItem(source);
    }

    @Override
    public ColorRatioItem[] newArray(int size) {
      return new ColorRatioItem[size];
    }
  };

  private float width = -1f;
  private float height = -1f;

  /**
   * This initializer runs after the superclass constructor has stored the config, so it can read
   * it back. The cast throws ClassCastException if that config is not a ColorValue.
   */
  private ColorValue sizeConfig = (ColorValue) super.getConfig();

  public ColorRatioItem(int titleResId) {
    // Each item gets its own new ColorValue, so setColorValue on one item never changes another.
    super(titleResId, new ColorValue(0));
  }

  /**
   * Reads in the order writeToParcel writes: the ColorItem fields, then width and height.
   */
  protected ColorRatioItem(Parcel in) {
    super(in);
    width = in.readFloat();
    height = in.readFloat();
  }

  @Override
  public ColorConfig getConfig() {
    return sizeConfig;
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  /**
   * True only once both sides are positive. Zero or the -1 defaults mean no size is set.
   */
  public boolean hasSize() {
    return width > 0 && height > 0;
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
    return LayoutIds.COLOR_RATIO;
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
   * Returns a 1x1 bitmap of the current color
   *
   * @return the color bitmap
   * @see #hasStaticThumbnail()
   */
  @Override
  public Bitmap getThumbnailBitmap(int scaleFactor) {
    int[] c = new int[]{sizeConfig.getColor(), sizeConfig.getColor()};
    return Bitmap.createBitmap(c, 1, 1, Bitmap.Config.ARGB_8888);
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
    return o instanceof ColorRatioItem && this.sizeConfig.equals(((ColorRatioItem) o).sizeConfig);
  }

  @Override
  public int hashCode() {
    return sizeConfig.hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeFloat(width);
    dest.writeFloat(height);
  }

  /**
   * Changes the config in place. equals, hashCode and the thumbnail all follow the new value.
   */
  public void setColorValue(int color) {
    sizeConfig.setValue(color);
  }

  /**
   * A ColorConfig whose getColor returns the value set through setValue.
   */
  public static class ColorValue extends ColorConfig {
    public static final Parcelable.Creator<ColorValue> CREATOR = new Parcelable.Creator<ColorValue>() {
      @Override
      public ColorValue createFromParcel(Parcel source) {
        return new ColorValue(source);
      }

      @Override
      public ColorValue[] newArray(int size) {
        return new ColorValue[size];
      }
    };
    private int value;

    @Override
    public int getColor() {
      return value;
    }

    protected ColorValue(int color) {
      super(color);
    }

    public void setValue(int value) {
      this.value = value;
    }

    /**
     * Reads the ColorConfig fields, then the value that writeToParcel adds.
     */
    protected ColorValue(Parcel in) {
      super(in);
      value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(value);
    }

    /**
     * Equal only for the same class, equal ColorConfig state and equal value.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      ColorValue that = (ColorValue) o;

      return value == that.value;
    }
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public void setHeight(float height) {
    this.height = height;
  }
}
