/*
 * A FontItem drawn as a preview, using the fontPreviewItem layout and FontPreviewViewHolder. It
 * inherits the identifier-only equals, but because that equals compares exact classes, a preview
 * only matches another preview.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import fontresources.FontLayoutIds;
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

/**
 * FontItem shown as a font preview
 */
public class FontPreviewItem extends FontItem {
  public static final Parcelable.Creator<FontPreviewItem>
      CREATOR = new Parcelable.Creator<FontPreviewItem>() {
    public FontPreviewItem createFromParcel(Parcel in) {
      return new FontPreviewItem(in);
    }

    public FontPreviewItem[] newArray(int size) {
      return new FontPreviewItem[size];
    }
  };

  protected FontPreviewItem(Parcel in) {
    super(in);
  }

  /**
   * Creates a new FontPreviewItem
   *
   * @param id   The id
   * @param name The name of the FontPreviewItem
   */
  public FontPreviewItem(String id, String name) {
    // The name is passed into the slot that FontItem documents as fontPath.
    super(id, name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Nothing extra is written, so FontPreviewItem(Parcel) only needs to call super.
    super.writeToParcel(dest, flags);
  }

  @Override
  public int getLayout() {
    return FontLayoutIds.fontPreviewItem;
  }

  @Override
  public Class getViewHolderClass() {
    return FontPreviewViewHolder.class;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }
}
