package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.ToggleOptionViewHolder;

/**
 * An option button with an on/off state, for example play/pause or undo/redo. The panel sets the
 * state and calls updateItem of its adapter; the row shows the state through the enabled state of
 * its image and title, and stays tappable either way. It is never the selected item of its list.
 */
public class ToggleOptionItem extends IntegerOptionItem {
  public static final Parcelable.Creator<ToggleOptionItem> CREATOR = new Parcelable.Creator<ToggleOptionItem>() {
    @Override
    public ToggleOptionItem createFromParcel(Parcel source) {
      return new ToggleOptionItem(source);
    }

    @Override
    public ToggleOptionItem[] newArray(int size) {
      return new ToggleOptionItem[size];
    }
  };

  private boolean enabled = true;

  /**
   * @param value      the option id
   * @param titleResId the title as string resource id
   * @param icon       the image of the button
   */
  public ToggleOptionItem(int value, int titleResId, ImageSource icon) {
    super(value, titleResId, icon);
  }

  /**
   * @param value      the option id
   * @param titleResId the title as string resource id
   * @param iconResId  the image of the button as drawable resource id
   */
  public ToggleOptionItem(int value, int titleResId, int iconResId) {
    this(value, titleResId, ImageSource.create(iconResId));
  }

  /**
   * A button without title.
   */
  protected ToggleOptionItem(int value, ImageSource icon, boolean enabled) {
    super(value, (String) null, icon);
    this.enabled = enabled;
  }

  protected ToggleOptionItem(Parcel in) {
    super(in);
    this.enabled = in.readByte() != 0;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public Class getViewHolderClass() {
    return ToggleOptionViewHolder.class;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (this.enabled ? 1 : 0));
  }
}
