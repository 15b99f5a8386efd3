package ly.img.android.pesdk.backend.model.config;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the basic information for a text sticker config: text, font, colors and align.
 */
@SuppressWarnings("unused,WeakerAccess")
public class TextStickerConfig implements Parcelable, Cloneable {
  public static final Creator<TextStickerConfig> CREATOR = new Creator<TextStickerConfig>() {
    @Override
    public TextStickerConfig createFromParcel(Parcel in) {
      return new TextStickerConfig(in);
    }

    @Override
    public TextStickerConfig[] newArray(int size) {
      return new TextStickerConfig[size];
    }
  };
  /**
   * Shared instance with empty text, CENTER align, the DEFAULT font and both colors 0. It has
   * setters, so changing it changes it for every holder.
   */
  public static final TextStickerConfig EMPTY = new TextStickerConfig(
    "", Paint.Align.CENTER, FontAsset.DEFAULT, 0, 0);
  private String text;
  private FontAsset font;
  private int color;
  private int backgroundColor;
  private Paint.Align align;

  /**
   * Creates a new TextStickerConfig
   *
   * @param text            the text that should be drawn.
   * @param align           the align of the text
   * @param font            the font asset of the text.
   * @param color           The color to paint the text
   * @param backgroundColor The color to paint the background.
   */
  public TextStickerConfig(String text, Paint.Align align, FontAsset font, int color, int backgroundColor) {
    this.text = text;
    this.color = color;
    this.font = font;
    this.backgroundColor = backgroundColor;
    this.align = align;
  }

  /**
   * Read order must match writeToParcel. An align value of -1 means null.
   */
  protected TextStickerConfig(Parcel in) {
    this.text = in.readString();
    this.font = in.readParcelable(FontAsset.class.getClassLoader());
    this.color = in.readInt();
    this.backgroundColor = in.readInt();
    int tmpAlign = in.readInt();
    // Indexes Paint.Align.values() by ordinal, where LEFT, CENTER and RIGHT are 0, 1 and 2.
    this.align = tmpAlign == -1 ? null : Paint.Align.values()[tmpAlign];
  }

  /**
   * Gets the text that should be drawn.
   *
   * @return the text that should be drawn.
   */
  public String getText() {
    return text;
  }

  /**
   * Sets the text that should be drawn.
   *
   * @param text the text that should be drawn.
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * The FontAsset that should be used
   *
   * @return The FontAsset to draw.
   */
  public FontAsset getFont() {
    return font;
  }

  /**
   * The FontAsset that should be used
   *
   * @param font The FontAsset to set.
   */
  public void setFont(FontAsset font) {
    this.font = font;
  }

  /**
   * Get the text color that should be drawn.
   *
   * @return The color to draw
   */
  public int getColor() {
    return color;
  }

  /**
   * Set the text color that should be drawn.
   *
   * @param color The new color to set
   */
  public void setColor(int color) {
    this.color = color;
  }

  /**
   * Gets the background color that should be drawn behind the text.
   *
   * @return The color to draw
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Set the background color that should be drawn behind the text.
   *
   * @param backgroundColor The new color to set
   */
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  /**
   * Get the typeface object given by the FontAsset
   *
   * @return the typeface object that holds the current font.
   */
  public Typeface getTypeface() {
    // A null font falls back to Typeface.DEFAULT. Otherwise this may load the font and, on the UI
    // thread, return DEFAULT until caching finishes.
    return font == null ? Typeface.DEFAULT : font.getTypeface();
  }

  /**
   * Hands caching to the font and returns true only if a copy was made. Requires a non-null font.
   */
  public boolean cacheExternalFont() {
    return font.cacheExternalAsset2();
  }

  /**
   * Get the text align that should be drawn.
   *
   * @return The text align to draw
   */
  public Paint.Align getAlign() {
    return align;
  }

  /**
   * Set the text align that should be drawn.
   *
   * @param align The new align to set
   */
  public void setAlign(Paint.Align align) {
    this.align = align;
  }

  /**
   * A copy of this config that can be changed on its own; the font asset is shared.
   */
  @Override
  public TextStickerConfig clone() {
    return new TextStickerConfig(text, align, font, color, backgroundColor);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Compares all five fields, with null-safe checks for text, font and align. hashCode mixes the
   * same fields, so equal configs hash equally.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TextStickerConfig that = (TextStickerConfig) o;

    if (color != that.color) {
      return false;
    }
    if (backgroundColor != that.backgroundColor) {
      return false;
    }
    if (text != null ? !text.equals(that.text) : that.text != null) {
      return false;
    }
    if (font != null ? !font.equals(that.font) : that.font != null) {
      return false;
    }
    return align == that.align;
  }

  @Override
  public int hashCode() {
    int result = text != null ? text.hashCode() : 0;
    result = 31 * result + (font != null ? font.hashCode() : 0);
    result = 31 * result + color;
    result = 31 * result + backgroundColor;
    result = 31 * result + (align != null ? align.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TextStickerConfig{" +
      "text='" + text + '\'' +
      ", font=" + font +
      ", color=" + color +
      ", backgroundColor=" + backgroundColor +
      ", align=" + align +
      '\'' +
      '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.text);
    dest.writeParcelable(this.font, flags);
    dest.writeInt(this.color);
    dest.writeInt(this.backgroundColor);
    // A null align is written as -1, since ordinals start at 0.
    dest.writeInt(this.align == null ? -1 : this.align.ordinal());
  }
}
