package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import uiresources.LayoutIds2;

/**
 * An audio track of the audio library, keyed by the id of its audio asset.
 */
public class AudioItem extends StringKeyItem {

  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
    public AudioItem createFromParcel(Parcel parcel) {
      return new AudioItem(parcel);
    }

    public AudioItem[] newArray(int size) {
      return new AudioItem[size];
    }
  };

  /**
   * @param identifier the id of the audio asset
   * @param thumbnail  the cover image, may be null
   */
  public AudioItem(String identifier, ImageSource thumbnail) {
    super(identifier, (String) null, thumbnail);
  }

  protected AudioItem(Parcel parcel) {
    super(parcel);
  }

  @Override
  public int getLayout() {
    return LayoutIds2.defaultItem;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
  }
}
