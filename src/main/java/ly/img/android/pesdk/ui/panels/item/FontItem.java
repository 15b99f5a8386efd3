/*
 * A string-keyed item for one font, drawn with the fontItem layout through FontViewHolder.
 * Identity depends only on the identifier: equals and hashCode both ignore every other field. The
 * dirty flag reads and writes the inherited isDirty field directly.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import fontresources.FontLayoutIds;
import ly.img.android.pesdk.ui.viewholder.FontViewHolder;

public class FontItem extends StringKeyItem {
  public static final Parcelable.Creator<FontItem>
      CREATOR = new Parcelable.Creator<FontItem>() {
    public FontItem createFromParcel(Parcel in) {
      return new FontItem(in);
    }

    public FontItem[] newArray(int size) {
      return new FontItem[size];
    }
  };

  protected FontItem(Parcel in) {
    super(in);
  }

  /**
   * Creates a new FontItem
   *
   * @param id       The id
   * @param fontPath The fontPath of the FontItem
   */
  public FontItem(final String id, final String fontPath) {
    // The font path goes into the second slot of the two-argument StringKeyItem constructor.
    super(id, fontPath);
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
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // getClass rather than instanceof, so a FontPreviewItem never equals a FontItem with the same
    // identifier.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    FontItem fontItem = (FontItem) obj;
    // Two items with null identifiers count as equal.
    return identifier != null ? identifier.equals(fontItem.identifier) : fontItem.identifier == null;
  }

  @Override
  public int hashCode() {
    // A null identifier hashes to 0, which keeps hashCode consistent with equals.
    return identifier != null ? identifier.hashCode() : 0;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int getLayout() {
    return FontLayoutIds.fontItem;
  }

  @Override
  public Class getViewHolderClass() {
    return FontViewHolder.class;
  }

  @Override
  public boolean isDirty() {
    return isDirty;
  }

  @Override
  public void setDirtyFlag(boolean dirty) {
    isDirty = dirty;
  }
}
