package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every asset: an id, the type under which AssetConfig files the asset, the id of the
 * group it belongs to and a temporary flag.
 */
public abstract class AssetConfig2 implements Parcelable {

  /**
   * An asset made of several assets, one per variant (for example a sticker list).
   */
  public interface AssetGroup {
    /**
     * @param variant a value in 0 until the asset's variant count
     * @return the asset of that variant
     */
    AssetConfig2 getAsset(int variant);
  }

  private final String id;
  private String parentId;
  private boolean temporary;

  public AssetConfig2(String id) {
    this.id = id;
    this.parentId = null;
    this.temporary = false;
  }

  /**
   * Reads in the order writeToParcel writes: id, parent id, temporary flag.
   */
  protected AssetConfig2(Parcel in) {
    this.id = in.readString();
    this.parentId = in.readString();
    this.temporary = in.readByte() != 0;
  }

  public String getId() {
    return id;
  }

  /**
   * The id of the group this asset belongs to, or null. AssetConfigBuilder sets it on the members
   * of a group when the group is added, so an asset can be resolved to its group.
   */
  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  /**
   * The key under which AssetConfig stores assets of this kind.
   */
  public abstract Class<?> getConfigType();

  /**
   * @return the number of variants of this asset; 1 for a plain asset
   */
  public int getVariantCount() {
    return 1;
  }

  /**
   * Marks an asset that exists only for this session (for example an image the user picked).
   */
  public void flagAsTemporary() {
    temporary = true;
  }

  public boolean isTemporary() {
    return temporary;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(parentId);
    dest.writeByte(temporary ? (byte) 1 : (byte) 0);
  }

  /**
   * Assets of the same class with the same id are equal; hashCode uses the id alone.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AssetConfig2 that = (AssetConfig2) o;
    return id != null ? id.equals(that.id) : that.id == null;
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }
}
