/*
 * An integer option item for one tool. The constructor takes the name resource from
 * ToolItem.getNameResId and the icon from getIconFor, and the item is drawn with the toolItem
 * layout. Parceling adds nothing beyond IntegerOptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import uiresources.DrawableIds;
import uiresources.LayoutIds2;

/**
 * Item showing a tool with its icon
 */
@SuppressWarnings("WeakerAccess")
public class ToolItem2 extends IntegerOptionItem {


  public static final Creator<ToolItem2> CREATOR = new Creator<ToolItem2>() {
    public ToolItem2 createFromParcel(Parcel in) {
      return new ToolItem2(in);
    }

    public ToolItem2[] newArray(int size) {
      return new ToolItem2[size];
    }
  };

  /**
   * Creates a new ToolItem2
   *
   * @param value the ToolId of the new ToolItem
   */
  public ToolItem2(int value) {
    // getIconFor is static because it has to run inside the super call, before the instance
    // exists.
    super(value, ToolItem.getNameResId(value), ImageSource.create(getIconFor(value)));
  }

  protected static int getIconFor(int buttonId) {
    int iconId;
    switch (buttonId) {
      case 0:
        iconId = DrawableIds.toolIcon0;
        break;
      case 1:
        iconId = DrawableIds.toolIcon1;
        break;
      case 6:
        iconId = DrawableIds.toolIcon6;
        break;
      case 7:
        iconId = DrawableIds.toolIcon7;
        break;
      case 9:
        iconId = DrawableIds.toolIcon9;
        break;
      case 10:
        iconId = DrawableIds.toolIcon10;
        break;
      // Unlike FocusItem, an unknown id never throws. For example, 5 falls back to
      // DrawableIds.toolIconDefault.
      default:
        iconId = DrawableIds.toolIconDefault;
        break;
    }
    return iconId;
  }

  protected ToolItem2(Parcel in) {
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
    return LayoutIds2.toolItem;
  }

}
