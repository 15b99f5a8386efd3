package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Map;

import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.decoder.vector.XmlDrawableDecoder;

/**
 * The kinds of image an {@link ImageSource} can hold, each with the decoder that reads it.
 */
public enum ImageFileFormat {
  PNG,
  JPEG,
  WEBP,
  HEIC,
  GIF,
  BMP,
  XML_DRAWABLE,
  CANVAS,
  VIDEO,
  AUDIO_COVER,
  UNSUPPORTED;

  /**
   * True once a module that plays animated gifs is present. Without one a gif is decoded as a
   * still image of its first frame.
   */
  public static boolean hasGifDecoder = false;

  /**
   * @return the decoder of an image resource in this format
   * @throws ImageSource.UnsupportedSourceException for formats that are not read from resources
   */
  public Decoder getDecoder(Resources resources, int resourceId) {
    switch (this) {
      case PNG:
      case JPEG:
      case WEBP:
      case HEIC:
      case GIF:
      case BMP:
        return new BitmapDecoder(resources, resourceId);
      case XML_DRAWABLE:
        return new XmlDrawableDecoder(resources, resourceId);
      case UNSUPPORTED:
        return new NullDecoder(resources, 0);
      default:
        throw new ImageSource.UnsupportedSourceException();
    }
  }

  /**
   * @return the decoder of an image file in this format
   * @throws ImageSource.UnsupportedSourceException for formats that are not read from files
   */
  public Decoder getDecoder(Resources resources, Uri uri) {
    switch (this) {
      case PNG:
      case JPEG:
      case WEBP:
      case HEIC:
      case GIF:
      case BMP:
        return new BitmapDecoder(resources, uri);
      case XML_DRAWABLE:
        return new XmlDrawableDecoder(resources, uri);
      case UNSUPPORTED:
        return new NullDecoder(resources, 0);
      default:
        throw new ImageSource.UnsupportedSourceException();
    }
  }

  /**
   * @return the decoder that draws an instance of the canvas class, made with the metadata
   */
  public Decoder getDecoder(Context context, Class<? extends CanvasDecoderDrawable> canvasClass, Integer variant, Map<String, String> metadata) {
    return new CanvasDecoder(context, canvasClass, metadata);
  }

  /**
   * @return the decoder of the frame number variant (0 if null) of the video
   */
  public Decoder getDecoder(Context context, VideoSource videoSource, Integer variant) {
    return new MediaFrameDecoder(videoSource, variant == null ? 0 : variant);
  }

  /**
   * @return the decoder of the cover art of the sound file
   */
  public Decoder getDecoder(Context context, AudioSource audioSource, Integer variant) {
    return new MediaFrameDecoder(audioSource);
  }
}
