package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * The brush option that opens the brush colour tool. It carries the colour the brush paints with,
 * which the brush tool keeps up to date.
 */
public class BrushColorItem extends IntegerOptionItem {
  public static final Parcelable.Creator<BrushColorItem> CREATOR = new Parcelable.Creator<BrushColorItem>() {
    @Override
    public BrushColorItem createFromParcel(Parcel source) {
      return new BrushColorItem(source);
    }

    @Override
    public BrushColorItem[] newArray(int size) {
      return new BrushColorItem[size];
    }
  };

  @ColorInt
  private int color;

  /**
   * @param value the option id
   * @param color the colour of the brush
   */
  public BrushColorItem(int value, @ColorInt int color) {
    super(value, R.string.imgly_tool_title_brush_color, ImageSource.create(R.drawable.imgly_icon_color));
    this.color = color;
  }

  protected BrushColorItem(Parcel in) {
    super(in);
    this.color = in.readInt();
  }

  @ColorInt
  public int getColor() {
    return color;
  }

  public void setColor(@ColorInt int color) {
    this.color = color;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(color);
  }
}
