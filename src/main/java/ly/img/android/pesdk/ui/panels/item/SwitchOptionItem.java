package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.SwitchOptionViewHolder;

/**
 * An option that is switched on or off, for example "temporary" of the sticker options. The panel
 * sets the state and calls updateItem of its adapter; the row shows it as its activated state.
 */
public class SwitchOptionItem extends IntegerOptionItem {
  public static final Parcelable.Creator<SwitchOptionItem> CREATOR = new Parcelable.Creator<SwitchOptionItem>() {
    @Override
    public SwitchOptionItem createFromParcel(Parcel source) {
      return new SwitchOptionItem(source);
    }

    @Override
    public SwitchOptionItem[] newArray(int size) {
      return new SwitchOptionItem[size];
    }
  };

  private boolean checked = false;

  /**
   * @param value      the option id
   * @param titleResId the title as string resource id
   * @param icon       the image of the option
   */
  public SwitchOptionItem(int value, int titleResId, ImageSource icon) {
    super(value, titleResId, icon);
  }

  protected SwitchOptionItem(Parcel in) {
    super(in);
    this.checked = in.readByte() != 0;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public Class getViewHolderClass() {
    return SwitchOptionViewHolder.class;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (this.checked ? 1 : 0));
  }
}
