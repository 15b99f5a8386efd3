/*
 * Shows a text-alignment tool whose thumbnail follows the current Paint.Align. The constructor
 * prepares one icon per Align value, indexed by ordinal, and getThumbnailBitmap picks the entry
 * for the current align, so setAlign changes the picture without loading anything. The parcel
 * stores the align ordinal and then the image array, and these are read back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import textresources.AlignResIds;

/**
 * A Align Button
 */
public class TextAlignItem extends ToolItem {
  public static final Parcelable.Creator<TextAlignItem> CREATOR = new Parcelable.Creator<TextAlignItem>() {
    @Override
    public TextAlignItem createFromParcel(Parcel source) {
      return new TextAlignItem(source);
    }

    @Override
    public TextAlignItem[] newArray(int size) {
      return new TextAlignItem[size];
    }
  };

  private Paint.Align align;
  private ImageSource images[];

  public TextAlignItem(int mode, Paint.Align mAlign) {
    super(mode);
    this.align = mAlign;

    // The array has one slot per Align constant, so every ordinal has a place. getAlignImageResId
    // throws for any constant other than LEFT, CENTER or RIGHT.
    images = new ImageSource[Paint.Align.values().length];
    for (Paint.Align align : Paint.Align.values()) {
      images[align.ordinal()] = ImageSource.create(getAlignImageResId(align));
    }

  }

  public int getAlignImageResId(Paint.Align align) {
    switch (align) {
      case LEFT:
        return AlignResIds.ALIGN_LEFT;
      case CENTER:
        return AlignResIds.ALIGN_CENTER;
      case RIGHT:
        return AlignResIds.ALIGN_RIGHT;
      default:
        throw new RuntimeException("Unsupported align");
    }
  }

  public Paint.Align getAlign() {
    return align;
  }

  public void setAlign(Paint.Align align) {
    this.align = align;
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
   * Returns the image of the current align
   *
   * @return the align image
   * @see #hasStaticThumbnail()
   */
  @Override
  public Bitmap getThumbnailBitmap(int scaleFactor) {
    return images[align.ordinal()].getBitmap();
  }

  protected TextAlignItem(Parcel in) {
    super(in);
    int tmpAlign = in.readInt();
    // A value of -1 marks a null align; any other value is an ordinal, so 1, for example, restores
    // CENTER.
    this.align = tmpAlign == -1 ? null : Paint.Align.values()[tmpAlign];
    this.images = in.createTypedArray(ImageSource.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Null is written as -1 because ordinals start at 0.
    dest.writeInt(this.align == null ? -1 : this.align.ordinal());
    dest.writeTypedArray(this.images, flags);
  }
}
