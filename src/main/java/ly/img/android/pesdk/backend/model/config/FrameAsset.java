package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import frameconfig.FrameDefinition;

/**
 * A frame of the frame tool. A frame is built from the four parts of its {@link FrameDefinition},
 * which are laid out around the crop of any aspect; its width is the default scale times the
 * shorter side of the crop. {@link #NONE} is the entry for "no frame": it has no parts and draws
 * nothing.
 */
public class FrameAsset extends AssetConfig2 {

  /**
   * The entry for "no frame".
   */
  public static final FrameAsset NONE = new FrameAsset("imgly_frame_none", null, 0f);

  @Nullable
  private final FrameDefinition frameDefinition;
  private final float defaultScale;
  private final int groupId;

  /**
   * @param id              the asset id
   * @param frameDefinition the four parts of the frame, or null for a frame without parts
   * @param defaultScale    the frame width as fraction of the shorter side of the crop
   */
  public FrameAsset(String id, @Nullable FrameDefinition frameDefinition, float defaultScale) {
    this(id, frameDefinition, defaultScale, -1);
  }

  /**
   * @param groupId frames of one group replace each other when the crop aspect changes; -1 for none
   */
  public FrameAsset(String id, @Nullable FrameDefinition frameDefinition, float defaultScale, int groupId) {
    super(id);
    this.frameDefinition = frameDefinition;
    this.defaultScale = defaultScale;
    this.groupId = groupId;
  }

  protected FrameAsset(Parcel in) {
    super(in);
    this.frameDefinition = in.readParcelable(FrameDefinition.class.getClassLoader());
    this.defaultScale = in.readFloat();
    this.groupId = in.readInt();
  }

  /**
   * @return the four parts of the frame, or null when it has none
   */
  @Nullable
  public FrameDefinition getFrameDefinition() {
    return frameDefinition;
  }

  public float getDefaultScale() {
    return defaultScale;
  }

  public int getGroupId() {
    return groupId;
  }

  /**
   * @return true when the frame draws nothing
   */
  public boolean isEmpty() {
    return frameDefinition == null;
  }

  /**
   * @return true when the width of the frame can't be changed: a frame without parts has none
   */
  public boolean hasFixedWidth() {
    return frameDefinition == null;
  }

  /**
   * @return true when the frame is laid out anew for every crop, so a transform keeps it
   */
  public boolean isScaleWithTransform() {
    return frameDefinition != null;
  }

  /**
   * A part-based frame fits every aspect; a frame without parts draws nothing on any aspect.
   *
   * @return true when the frame can be used with the given crop aspect
   */
  public boolean containAspect(CropRatioConfig aspect) {
    return true;
  }

  @Override
  public Class<?> getConfigType() {
    return FrameAsset.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(frameDefinition, flags);
    dest.writeFloat(defaultScale);
    dest.writeInt(groupId);
  }

  public static final Parcelable.Creator<FrameAsset> CREATOR = new Parcelable.Creator<FrameAsset>() {
    @Override
    public FrameAsset createFromParcel(Parcel source) {
      FrameAsset asset = new FrameAsset(source);
      // The "no frame" entry stays the one instance, so identity checks hold.
      return NONE.equals(asset) ? NONE : asset;
    }

    @Override
    public FrameAsset[] newArray(int size) {
      return new FrameAsset[size];
    }
  };
}
