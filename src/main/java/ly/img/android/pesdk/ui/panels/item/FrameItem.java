package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import frameresources.FrameLayoutIds;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

/**
 * Selectable item for a frame. The name can be given as text or as a string resource id.
 */
public class FrameItem extends StringKeyItem {
  public static final Parcelable.Creator<FrameItem>
      CREATOR = new Parcelable.Creator<FrameItem>() {
    public FrameItem createFromParcel(Parcel in) {
      return new FrameItem(in);
    }

    public FrameItem[] newArray(int size) {
      return new FrameItem[size];
    }
  };

  protected FrameItem(Parcel in) {
    super(in);
  }

  /**
   * Creates a new FrameItem
   *
   * @param id   The id of the FrameItem
   * @param name The name of the FrameItem
   * @param icon The icon of the FrameItem
   */
  public FrameItem(String id, String name, ImageSource icon) {
    super(id, name, icon);
  }

  /**
   * Creates a new FrameItem
   *
   * @param id   The id of the FrameItem
   * @param name The resource id of the name of the FrameItem
   * @param icon The icon of the FrameItem
   */
  public FrameItem(String id, int name, ImageSource icon) {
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
  public Class getViewHolderClass() {
    return FrameViewHolder.class;
  }

  @Override
  public int getLayout() {
    // The "imgly_frame_none" id gets its own layout; every other id uses the regular frame layout.
    // Putting the constant first keeps a null identifier from throwing.
    if ("imgly_frame_none".equals(getIdentifier())) {
      return FrameLayoutIds.noFrameItem;
    }
    return FrameLayoutIds.frameItem;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

}
