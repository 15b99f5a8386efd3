package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropRatioConfig;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;
import assets.AssetConfigBuilder;
import cropresources.CropLayoutIds;

public class CropItem extends StringKeyItem {
  public static final Parcelable.Creator<CropItem> CREATOR = new Parcelable.Creator<CropItem>() {
    @Override
    public CropItem createFromParcel(Parcel source) {
      return new CropItem(source);
    }

    @Override
    public CropItem[] newArray(int size) {
      return new CropItem[size];
    }
  };

  public CropItem(String identifier) {
    super(identifier);
  }

  protected CropItem(Parcel in) {
    super(in);
  }

  public CropItem(String identifier, int name) {
    super(identifier, name);
  }

  public CropItem(String identifier, int name, ImageSource icon) {
    super(identifier, name, icon);
  }

  public CropItem(String identifier, String name) {
    super(identifier, name);
  }

  /**
   * Returns the name; if none is set, it is built from the crop ratio.
   *
   * @param editorSDKUtils used to look up the crop ratio config
   * @return the name of the current item
   */
  public String getDisplayName(AssetConfigBuilder editorSDKUtils) {
    // The built name is kept with setName, so the config is looked up only until a name exists.
    if (getName() == null) {
      // Throws ClassCastException if the config found is not a CropRatioConfig.
      CropRatioConfig config = (CropRatioConfig) getConfig(editorSDKUtils);
      // With no config the name stays null and null is returned. A later call tries the lookup
      // again.
      if (config != null) {
        // For example, a ratio of 16 by 9 gives "16 : 9".
        setName(config.getRatioWidth() + " : " + config.getRatioHeight());
      }
    }
    return super.getName();
  }

  @Override
  public Class getViewHolderClass() {
    return CropViewHolder.class;
  }

  /**
   * Simple get Layout
   *
   * @return the Layout id as Integer
   */
  @Override
  public int getLayout() {
    return CropLayoutIds.CROP;
  }

  /**
   * Returns true if item is a selectable item
   *
   * @return -> true if item is selectable
   */
  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
