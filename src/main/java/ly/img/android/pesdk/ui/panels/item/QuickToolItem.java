package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/**
 * A quick action of the text tool (add, delete, bring to front), titled like the text tool item of
 * the same id and shown with its own icon. It is never the selected item of its list.
 */
public class QuickToolItem extends ToolItem2 {

  public static final Creator<QuickToolItem> CREATOR = new Creator<QuickToolItem>() {
    public QuickToolItem createFromParcel(Parcel in) {
      return new QuickToolItem(in);
    }

    public QuickToolItem[] newArray(int size) {
      return new QuickToolItem[size];
    }
  };

  /**
   * @param value the tool id, one ToolItem accepts
   */
  public QuickToolItem(int value) {
    super(value);
  }

  protected QuickToolItem(Parcel in) {
    super(in);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
