package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import stickerresources.StickerLayoutIds;

/**
 * Not selectable. It is built from name text, from a string resource id, or from an
 * ImageStickerAsset.
 */
public class StickerItem extends StringKeyItem {

  public static final Parcelable.Creator<StickerItem>
      CREATOR = new Parcelable.Creator<StickerItem>() {
    public StickerItem createFromParcel(Parcel in) {
      return new StickerItem(in);
    }

    public StickerItem[] newArray(int size) {
      return new StickerItem[size];
    }
  };

  protected StickerItem(Parcel in) {
    super(in);
  }

  /**
   * Creates a new StickerItem
   *
   * @param id   The id of the StickerItem
   * @param name The name of the StickerItem
   * @param icon The icon of the StickerItem
   */
  public StickerItem(String id, String name, ImageSource icon) {
    super(id, name, icon);
  }

  /**
   * @param asset the stickerconfig to get the item from
   * @return the created StickerItem
   */
  public static StickerItem fromConfig(ImageStickerAsset asset) {
    // Only the id and the image source come from the asset; the name is left as an empty string.
    return new StickerItem(asset.getId(), "", asset.getImageSource());
  }

  /**
   * Creates a new StickerItem
   *
   * @param id   The id of the StickerItem
   * @param name string resource id
   * @param icon The icon of the StickerItem
   */
  public StickerItem(String id, int name, ImageSource icon) {
    super(id, name, icon);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  @Override
  public int getLayout() {
    return StickerLayoutIds.stickerItem;
  }

  /**
   * Always false, so tapping a sticker never marks it as the selected item.
   */
  @Override
  public boolean isSelectable() {
    return false;
  }
}
