package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import textdesignresources.ImageResIds;

/**
 * An image option item that shows one of two images depending on its toggled state
 */
public class ToggledImageItem extends ImageOptionItem {
  public static final Parcelable.Creator<ToggledImageItem> CREATOR = new Parcelable.Creator<ToggledImageItem>() {
    @Override
    public ToggledImageItem createFromParcel(Parcel source) {
      return new ToggledImageItem(source);
    }

    @Override
    public ToggledImageItem[] newArray(int size) {
      return new ToggledImageItem[size];
    }
  };
  private boolean toggled = false;

  /**
   * Both images are created up front, so toggling only switches which one is returned.
   */
  private ImageSource activeImage = ImageSource.create(ImageResIds.ACTIVE_IMAGE);
  private ImageSource inactiveImage = ImageSource.create(ImageResIds.INACTIVE_IMAGE);

  /**
   * Name and default icon come from ImageOptionItem for this mode.
   */
  public ToggledImageItem(int mode) {
    super(mode);
  }

  /**
   * Changes the current set image to active or back to inactive
   */
  public void setToggled(boolean toggled) {
    // Only changes what getCurrentImage and the thumbnail return.
    this.toggled = toggled;
  }

  public boolean isToggled() {
    return toggled;
  }

  public ImageSource getCurrentImage() {
    return this.toggled ? activeImage : inactiveImage;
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

  @Override
  public Bitmap getThumbnailBitmap(int scaleFactor) {
    // Shows the active image when toggled, otherwise the inactive one.
    return getCurrentImage().getBitmap();
  }

  protected ToggledImageItem(Parcel in) {
    super(in);
    this.toggled = in.readByte() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte(this.toggled ? (byte) 1 : (byte) 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
