package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import xl.ItemLayoutIds;

/**
 * A sticker category whose stickers come from a fragment (for example a search), shown in place of
 * the sticker grid when the category is chosen. The fragment is created through its no-argument
 * constructor.
 */
public class FragmentStickerItem extends StringKeyItem {

  public static final Parcelable.Creator<FragmentStickerItem> CREATOR = new Parcelable.Creator<FragmentStickerItem>() {
    public FragmentStickerItem createFromParcel(Parcel parcel) {
      return new FragmentStickerItem(parcel);
    }

    public FragmentStickerItem[] newArray(int size) {
      return new FragmentStickerItem[size];
    }
  };

  private final Class<? extends Fragment> fragmentClass;

  /**
   * @param identifier    the id of the category
   * @param titleResId    the title as string resource id
   * @param thumbnail     the image of the category
   * @param fragmentClass the fragment that shows the stickers
   */
  public FragmentStickerItem(String identifier, int titleResId, ImageSource thumbnail, Class<? extends Fragment> fragmentClass) {
    super(identifier, titleResId, thumbnail);
    this.fragmentClass = fragmentClass;
  }

  @SuppressWarnings("unchecked")
  protected FragmentStickerItem(Parcel parcel) {
    super(parcel);
    this.fragmentClass = (Class<? extends Fragment>) parcel.readSerializable();
  }

  public Class<? extends Fragment> getFragmentClass() {
    return fragmentClass;
  }

  @Override
  public int getLayout() {
    return ItemLayoutIds.b;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
    parcel.writeSerializable(this.fragmentClass);
  }
}
