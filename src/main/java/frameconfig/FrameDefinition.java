/*
 * Holds a part-based frame's layout and its four side parts, and carries them across an Android
 * Parcel. The Parcel constructor must read in exactly the order writeToParcel writes: the layout
 * ordinal, then top, left, right and bottom.
 */
package frameconfig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A frame built from four parts around the image, in the order top, left, right, bottom. The
 * layout says which parts own the corners.
 */
public class FrameDefinition implements Parcelable {
  private final FrameLayout layout;
  private final FramePart top;
  private final FramePart left;
  private final FramePart right;
  private final FramePart bottom;

  public FrameDefinition(FrameLayout layout, FramePart top, FramePart left, FramePart right, FramePart bottom) {
    this.layout = layout;
    this.top = top;
    this.left = left;
    this.right = right;
    this.bottom = bottom;
  }

  protected FrameDefinition(Parcel in) {
    // The layout travels as its enum ordinal, so reordering or inserting FrameLayout constants
    // changes how written parcels decode, and an out-of-range int throws
    // ArrayIndexOutOfBoundsException.
    this.layout = FrameLayout.values()[in.readInt()];
    // The FramePart class loader lets readParcelable find FramePart.CREATOR; swapping any two of
    // these reads would swap those sides.
    this.top = in.readParcelable(FramePart.class.getClassLoader());
    this.left = in.readParcelable(FramePart.class.getClassLoader());
    this.right = in.readParcelable(FramePart.class.getClassLoader());
    this.bottom = in.readParcelable(FramePart.class.getClassLoader());
  }

  public FrameLayout getLayout() {
    return layout;
  }

  public FramePart getTop() {
    return top;
  }

  public FramePart getLeft() {
    return left;
  }

  public FramePart getRight() {
    return right;
  }

  public FramePart getBottom() {
    return bottom;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must mirror the Parcel constructor step for step; flags are passed on to each part
    // unchanged.
    dest.writeInt(layout.ordinal());
    dest.writeParcelable(top, flags);
    dest.writeParcelable(left, flags);
    dest.writeParcelable(right, flags);
    dest.writeParcelable(bottom, flags);
  }

  public static final Creator<FrameDefinition> CREATOR = new Creator<FrameDefinition>() {
    @Override
    public FrameDefinition createFromParcel(Parcel source) {
      return new FrameDefinition(source);
    }

    @Override
    public FrameDefinition[] newArray(int size) {
      return new FrameDefinition[size];
    }
  };
}
