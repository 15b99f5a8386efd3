/*
 * Represents one focus mode as an integer option item, for the values 0 to 4. The constructor
 * turns the value into a name resource and an icon resource through two static switches before the
 * object exists. getFocusMode later maps the stored value back to a FocusSettings.MODE. A value
 * outside 0 to 4 throws a RuntimeException from the constructor, and from getFocusMode.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import focusresources.FocusIconIds;
import focusresources.FocusNameIds;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import uiresources.LayoutIds2;

/**
 * Item representing a focus mode
 */
public class FocusItem extends IntegerOptionItem {

  public static final Creator<FocusItem> CREATOR = new Creator<FocusItem>() {
    public FocusItem createFromParcel(Parcel in) {
      return new FocusItem(in);
    }

    public FocusItem[] newArray(int size) {
      return new FocusItem[size];
    }
  };

  /**
   * Creates a new FocusItem
   *
   * @param type The FocusMode the FocusItem represents
   */
  public FocusItem(int type) {
    // focusTypeFor supplies the name id and focusKindFor the icon id. For example, type 2 gives
    // FocusNameIds.mirrored, FocusIconIds.mirrored and later MODE.MIRRORED.
    super(type, focusTypeFor(type), ImageSource.create(focusKindFor(type)));
  }

  /**
   * Returns the icon resource of the given focus mode
   */
  public static int focusKindFor(int value) {
    switch (value) {
      case 1:
        return FocusIconIds.radial;
      case 0:
        return FocusIconIds.noFocus;
      case 2:
        return FocusIconIds.mirrored;
      case 3:
        return FocusIconIds.linear;
      case 4:
        return FocusIconIds.gaussian;
      default:
        // The constructor calls this before super finishes, so an unsupported value stops the item
        // from being built at all.
        throw new RuntimeException("Unsupported focus mode.");
    }
  }

  /**
   * Returns the name resource of the given focus mode
   */
  static int focusTypeFor(int value) {
    switch (value) {
      case 1:
        return FocusNameIds.radial;
      case 0:
        return FocusNameIds.noFocus;
      case 2:
        return FocusNameIds.mirrored;
      case 3:
        return FocusNameIds.linear;
      case 4:
        return FocusNameIds.gaussian;
      default:
        throw new RuntimeException("Unsupported focus mode.");
    }
  }


  @Override
  public boolean hasStaticThumbnail() {
    return true;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  protected FocusItem(Parcel in) {
    super(in);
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
  public int getLayout() {
    return LayoutIds2.optionItem;
  }

  /**
   * Returns the {@link FocusSettings.MODE} the Item represents
   *
   * @return The Mode
   */
  public FocusSettings.MODE getFocusMode() {
    // Keep this switch and the two static switches listing the same values; adding a mode means
    // extending all three.
    switch (getValue()) {
      case 0:
        return FocusSettings.MODE.NO_FOCUS;
      case 4:
        return FocusSettings.MODE.GAUSSIAN;
      case 3:
        return FocusSettings.MODE.LINEAR;
      case 2:
        return FocusSettings.MODE.MIRRORED;
      case 1:
        return FocusSettings.MODE.RADIAL;
      default:
        throw new RuntimeException("Unsupported focus mode.");
    }
  }
}
