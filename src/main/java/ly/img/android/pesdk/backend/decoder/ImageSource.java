package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.utils.BitmapLoader;
import ly.img.android.pesdk.utils.TempFileRegistry;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.AppContext;
import app.ResourcesHolder;

import model.ImageSize;

import geometry.MultiRect;

import imaging.DrawableState;
import imaging.ImageSignature;

/**
 * Represents an image source (like a bitmap from various source)
 */
@SuppressWarnings("unused")
public class ImageSource implements Parcelable {
  public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
    public ImageSource createFromParcel(Parcel source) {
      return new ImageSource(source);
    }

    @Override
    public ImageSource[] newArray(int size) {
      return new ImageSource[size];
    }
  };
  /**
   * Shared by every source. getResources always reads from this field, and getContext falls back
   * to it when a source's own context has been collected.
   */
  public static Context defaultThemeContext = AppContext.getContext();
  public final SOURCE_TYPE sourceType;
  private final StateSource[] stateSourceList;
  private final DrawableState[] stateList;
  private int resourceId = 0;
  private ImageSize imageSize = null;
  private ImageFileFormat imageFormat;
  /**
   * -1 means the rotation has not been read from the decoder yet.
   */
  private int rotation = -1;
  private Uri uri = null;
  private boolean fixExifRotation = false;
  /**
   * The reference is weak so that this source never keeps its context from being collected.
   */
  private WeakReference<Context> context;
  private Decoder decoder;
  private Class<? extends CanvasDecoderDrawable> canvasClass = null;
  private Integer variant = null;
  private int variantCount = 1;
  private HashMap<String, String> metadata;
  private String providerName;
  private AudioSource audioCoverSource = null;
  private VideoSource videoSource = null;
  private Drawable drawable;
  /**
   * null means not computed yet. The value is cached after the first check and is parceled as a
   * tri-state.
   */
  private Boolean isVector = null;
  private Boolean isStaticBitmap = null;


  /**
   * @param resId RessourceId for an drawable
   */
  protected ImageSource(int resId) {
    context = new WeakReference<>(defaultThemeContext);
    // A resource id of 0 creates an empty NONE source, not a RESOURCE one.
    sourceType = resId == 0 ? SOURCE_TYPE.NONE : SOURCE_TYPE.RESOURCE;
    stateSourceList = null;
    stateList = null;
    resourceId = resId;

    runInfoPreCache();
  }

  /**
   * Returns a new {@link ImageSource} that has the given resource id as input
   *
   * @param resourceId valid Android resource id to an static image source
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(int resourceId) {
    return new ImageSource(resourceId);
  }

  /**
   * Tries to estimate the encoded image format directly with the help of the Android resource file extension (expected synchronous io operation)
   *
   * @param resourceId valid Android resource id to an static image source
   * @return the image format
   */
  public static ImageFileFormat readFormat(final int resourceId)
      throws IOException {

    try {
      Resources resources = AppContext.getResources();
      TypedValue value = new TypedValue();
      resources.getValue(resourceId, value, true);

      // Takes the text after the last dot of the resource file path, for example
      // "res/drawable/icon.png" gives "png". With no dot, lastIndexOf gives -1 and the whole path
      // is used. Unknown extensions fall back to reading the header bytes.
      String path = value.string.toString().toLowerCase();
      String fileExtension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
      switch (fileExtension) {
        case "png":
          return ImageFileFormat.PNG;
        case "jpeg":
        case "jpg":
          return ImageFileFormat.JPEG;
        case "webp":
          return ImageFileFormat.WEBP;
        case "xml":
          return ImageFileFormat.XML_DRAWABLE;
        case "bmp":
          return ImageFileFormat.BMP;
        case "gif":
          return ImageFileFormat.GIF;
        default:
          return readFormat(Decoder.getInputStream(Decoder.resourceToUri(getResources(), resourceId)));
      }

    } catch (Resources.NotFoundException e) {
      return ImageFileFormat.UNSUPPORTED;
    }
  }

  /**
   * Creates a new StateListDrawable
   *
   * @param viewSize Size of the drawable in pixel
   * @return a StateListDrawable
   */
  public StateListDrawable createStateListDrawable(ImageSize viewSize) {
    StateListDrawable drawable = new StateListDrawable();
    DrawableState[] stateList = getStateList();

    // Without declared states there is a single entry with an empty state set, and an empty state
    // set matches any state.
    if (stateList != null && stateList.length > 0) {
      for (DrawableState state : stateList) {
        drawable.addState(
            state.getStates(),
            new BitmapDrawable(
                ResourcesHolder.getResources(),
                getBitmap(viewSize.width, viewSize.height, true, state)
            )
        );
      }
    } else {
      drawable.addState(
          new int[0],
          new BitmapDrawable(
              ResourcesHolder.getResources(),
              getBitmap(viewSize.width, viewSize.height, true)
          )
      );
    }

    return drawable;
  }

  /**
   * WARN: This may decode whole Image
   *
   * @return the bitmap
   */
  public Bitmap getBitmap() {
    // Decodes at the decoder's full size, so large images allocate a full-size bitmap.
    Decoder decoder = getDecoder();
    ImageSize imageSize = decoder.getSize();
    return decoder.getBitmap(imageSize.width, imageSize.height, true, null);
  }

  /**
   * Returns the current size of the image source.
   * On the UI thread the size is read on a separate thread and awaited.
   *
   * @return size of the current image input
   */
  public ImageSize getSize() {
    if (imageSize == null) {
      // Off the UI thread the size is read directly. On the UI thread a worker thread reads it and
      // the result holder waits for that value. Either way the size is cached after the first
      // read.
      if (!ThreadUtils.thisIsUiThread()) {
        imageSize = getDecoder().getSize();
      } else {
        final ThreadUtils.ResultHolder resultHolder = new ThreadUtils.ResultHolder();
        resultHolder.prepare();
        new Thread(() -> resultHolder.set(getDecoder().getSize())).start();
        imageSize = (ImageSize) resultHolder.get();
      }
    }

    return imageSize;
  }

  protected Decoder getStateDecoder(final StateSource stateSource) {
    if (sourceType == SOURCE_TYPE.STATE_SET) {
      // Builds a new decoder for this state source on every call. Only STATE_SET sources do this;
      // every other type uses the shared decoder.
      return getImageFormat().getDecoder(getResources(), TempFileRegistry.toLocalUri(stateSource.uri));
    }

    return getDecoder();
  }

  public DrawableState[] getStateList() {
    return stateList == null ? getDecoder().getStateList() : stateList;
  }

  /**
   * @param uri The Uri that points to an image containing source
   */
  protected ImageSource(Uri uri) {
    context = new WeakReference<>(defaultThemeContext);
    sourceType = SOURCE_TYPE.URI;
    stateSourceList = null;
    stateList = null;
    this.uri = uri;

    runInfoPreCache();
  }

  /**
   * Returns a new {@link ImageSource} that has the given resource id as input
   * <p>
   * if your Android resource can change it content give the {@code notStatic} flag true!
   *
   * @param resourceId valid Android resource id to an static image source
   * @param notStatic  true if your Android resource can change its content
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(int resourceId, boolean notStatic) {
    ImageSource imageSource = create(resourceId);
    // The flag is stored inverted: a resource that can change is not a static bitmap.
    imageSource.isStaticBitmap = !notStatic;
    return imageSource;
  }

  /**
   * Tries to estimate the encoded image format directly with the help of the file header bytes (expected synchronous io operation)
   *
   * @param inputStream to decode from
   * @return the image format
   */
  public static ImageFileFormat readFormat(InputStream inputStream) throws IOException {
    if (!(inputStream instanceof BufferedInputStream)) {
      inputStream = new BufferedInputStream(inputStream);
    }

    // The mark with the largest limit lets reset return to the start however much is buffered. The
    // stream is closed afterwards, so callers must not reuse it and need a fresh stream for
    // decoding.
    inputStream.mark(Integer.MAX_VALUE);
    // Only the first 12 bytes are used to match a file signature.
    byte[] headerBytes = new byte[12];
    inputStream.reset();
    inputStream.read(headerBytes, 0, 12);
    inputStream.reset();
    inputStream.close();

    ImageSignature signature = ImageSignature.fromBytes(headerBytes);
    // whatever we do not know we will assume it is a jpeg.
    if (signature == null) {
      return ImageFileFormat.JPEG;
    }

    switch (signature) {
      case JPEG_EXIF:
      case JPEG_JFIF:
      case JPEG_UNKNOWN:
      case JPEG_RAW:
        return ImageFileFormat.JPEG;
      case PNG:
        return ImageFileFormat.PNG;
      case WEBP:
        return ImageFileFormat.WEBP;
      case HEIC:
        return ImageFileFormat.HEIC;
      case XML:
        return ImageFileFormat.XML_DRAWABLE;
      case BMP:
        return ImageFileFormat.BMP;
      case GIF87a:
      case GIF89a:
        return ImageFileFormat.GIF;
      default:
        return ImageFileFormat.UNSUPPORTED;
    }
  }

  /**
   * Returns a newly decoded Bitmap, shouldn't be used in the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @param croppedWidth  the output width of the resize
   * @param croppedHeight the output height of the resize
   * @param align         to the next suitable size (lower bound)
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(final int croppedWidth, final int croppedHeight, boolean align) {
    return getBitmap(croppedWidth, croppedHeight, align, (DrawableState) null);
  }

  protected Decoder getStateDecoder(final DrawableState state) {
    if (sourceType != SOURCE_TYPE.STATE_SET) {
      return getDecoder();
    }

    StateSource stateSource;
    DrawableState match = DrawableState.findState(state, stateList);
    if (match != null && stateSourceList.length > 0) {
      stateSource = stateSourceList[Arrays.asList(stateList).indexOf(match)];
    } else {
      //No suitable design was found, we take the first.
      stateSource = stateSourceList[0];
    }
    return getImageFormat().getDecoder(getResources(), TempFileRegistry.toLocalUri(stateSource.uri));
  }

  /**
   * @param in Parcel
   */
  protected ImageSource(Parcel in) {
    // Fields are read in exactly the order writeToParcel writes them; adding, removing or
    // reordering a field on one side only shifts every later read.
    context = new WeakReference<>(defaultThemeContext);
    int tmp = in.readInt();
    // Reads back the value that writeToParcel stored as the enum ordinal, where -1 stands for a
    // null type, so the order of the SOURCE_TYPE constants must not change.
    sourceType = tmp == -1 ? null : SOURCE_TYPE.values()[tmp];
    uri = TempFileRegistry.restoreUri((Uri) in.readParcelable(Uri.class.getClassLoader()));
    resourceId = in.readInt();
    imageSize = in.readParcelable(ImageSize.class.getClassLoader());
    imageFormat = (ImageFileFormat) in.readSerializable();
    rotation = in.readInt();
    fixExifRotation = (in.readInt() != 0);
    int vectorFlag = in.readInt();
    // Tri-state decoding that mirrors writeToParcel: 2 is null (not computed yet), 1 is true and 0
    // is false, so a written 2 becomes null again.
    isVector = vectorFlag == 2 ? null : vectorFlag == 1;
    int staticFlag = in.readInt();
    isStaticBitmap = staticFlag == 2 ? null : staticFlag == 1;
    //noinspection unchecked
    canvasClass = (Class<? extends CanvasDecoderDrawable>) in.readSerializable();
    metadata = (HashMap<String, String>) in.readSerializable();
    providerName = in.readString();
    // the parcel returns a plain Parcelable[], so it has to be copied into a typed array
    Parcelable[] parcelables = in.readParcelableArray(StateSource.class.getClassLoader());
    stateSourceList = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, StateSource[].class);
    if (stateSourceList != null) {
      stateList = new DrawableState[stateSourceList.length];
      for (int i = 0; i < stateSourceList.length; i++) {
        stateList[i] = stateSourceList[i].drawableState;
      }
    } else {
      stateList = null;
    }
    videoSource = in.readParcelable(VideoSource.class.getClassLoader());
    // The decoder itself is not parceled, so a restored source that had the Exif fix turned on
    // applies it again to its newly created decoder.
    if (fixExifRotation) {
      getDecoder().fixExifRotation();
    }
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code Uri} as input source.
   *
   * @param uri The {@code Uri} that has an valid InputSource
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(Uri uri) {
    return new ImageSource(uri);
  }

  /**
   * Returns a newly decoded Bitmap, shouldn't be used in the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @param croppedWidth  the output width of the resize
   * @param croppedHeight the output height of the resize
   * @param align         to the next suitable size (lower bound)
   * @param state         returns the corresponding drawable for the given state
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(final int croppedWidth, final int croppedHeight, boolean align, DrawableState state) {
    return getStateDecoder(state).getBitmap(croppedWidth, croppedHeight, align, state);
  }

  /**
   * @param canvasClass The class implementation of the CanvasDecoderDrawable that should be used.
   * @param variant     the default variant that should be returned if nothing else is selected
   */
  protected ImageSource(Class<? extends CanvasDecoderDrawable> canvasClass, Integer variant) {
    context = new WeakReference<>(defaultThemeContext);
    this.variant = variant;
    try {
      // VARIANT_COUNT is read as a static int field of the canvas class, which is why getInt gets
      // null as its instance. If the class does not declare it, variantCount stays at 1.
      Field variantCountField = canvasClass.getDeclaredField("VARIANT_COUNT");
      variantCount = variantCountField.getInt(null);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      // no variant count declared, keep the default
    }
    providerName = searchProviderField(canvasClass);
    sourceType = SOURCE_TYPE.CANVAS;
    stateSourceList = null;
    stateList = null;
    this.canvasClass = canvasClass;

    runInfoPreCache();
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code File} as input source.
   *
   * @param imageFile The {@code File} that has an valid InputSource
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(File imageFile) {
    return create(Uri.fromFile(imageFile));
  }

  /**
   * Returns a newly decoded Bitmap, shouldn't be used in the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @param croppedWidth  the output width of the resize
   * @param croppedHeight the output height of the resize
   * @param align         to the next suitable size (lower bound)
   * @param stateSet      returns the corresponding drawable for the given state
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(final int croppedWidth, final int croppedHeight, boolean align, int[] stateSet) {
    // A raw state set is wrapped in a DrawableState so that the state-aware overload picks the
    // decoder.
    return getBitmap(croppedWidth, croppedHeight, align, new DrawableState(stateSet));
  }

  /**
   * @param audioCoverSource The musicSource this cover should belong to.
   */
  protected ImageSource(AudioSource audioCoverSource) {
    context = new WeakReference<>(defaultThemeContext);
    this.audioCoverSource = audioCoverSource;
    this.sourceType = SOURCE_TYPE.AUDIO_COVER;
    stateSourceList = null;
    stateList = null;

    runInfoPreCache();
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code class} of an {@code CanvasDecoderDrawable} as input source.
   *
   * @param canvasClass The class implementation of the CanvasDecoderDrawable that should be used.
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(Class<? extends CanvasDecoderDrawable> canvasClass) {
    return new ImageSource(canvasClass, null);
  }

  /**
   * Returns a newly decoded Bitmap, shouldn't be used in the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @param srcRect the region of the image to load
   * @param dstRect the metrics of the new image
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(Rect srcRect, Rect dstRect) {
    return getDecoder().getBitmap(new RectF(srcRect), new RectF(dstRect));
  }

  /**
   * @param imageSource to return always via sub classes
   * @param metadata    which a CanvasDrawer should use.
   */
  public ImageSource(ImageSource imageSource, Map<String, String> metadata) {
    context = new WeakReference<>(defaultThemeContext);
    // Only CANVAS sources can be copied with new metadata; any other type is rejected before a
    // field is set.
    if (imageSource.sourceType != SOURCE_TYPE.CANVAS) {
      throw new IllegalArgumentException("ImageSource constructor with another ImageSource and metadata only allowed for `CanvasDecoderDrawable`.");
    }

    this.variant = imageSource.variant;
    this.variantCount = imageSource.variantCount;
    this.providerName = imageSource.providerName;
    this.sourceType = imageSource.sourceType;
    this.stateSourceList = imageSource.stateSourceList;
    this.stateList = imageSource.stateList;
    this.canvasClass = imageSource.canvasClass;
    // The metadata goes into a new HashMap, so later changes to the caller's map do not reach this
    // source.
    this.metadata = new HashMap<>(metadata);

    runInfoPreCache();
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code class} of an {@code CanvasDecoderDrawable} as input source.
   *
   * @param canvasClass The class implementation of the CanvasDecoderDrawable that should be used.
   * @param variant     the default variant that should be returned if nothing else is selected
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(Class<? extends CanvasDecoderDrawable> canvasClass, int variant) {
    return new ImageSource(canvasClass, variant);
  }

  /**
   * Returns a newly decoded Bitmap, shouldn't be used in the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @param srcRect the region of the image to load
   * @param dstRect the metrics of the new image
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(Rect srcRect, RectF dstRect) {
    return getDecoder().getBitmap(new RectF(srcRect), dstRect);
  }

  /**
   * @param videoSource The videoSource this cover should belong to.
   * @param variant     the default variant that should be returned if nothing else is selected
   */
  protected ImageSource(VideoSource videoSource, int variant) {
    context = new WeakReference<>(defaultThemeContext);
    this.sourceType = SOURCE_TYPE.VIDEO;
    this.variant = variant;
    // Video sources report Integer.MAX_VALUE, so variantCount puts no bound on the variant index
    // for them.
    this.variantCount = Integer.MAX_VALUE;
    this.videoSource = videoSource;
    stateSourceList = null;
    stateList = null;
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code audioSource} as cover input source.
   *
   * @param audioSource The audioSource whose cover should be used.
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(AudioSource audioSource) {
    return new ImageSource(audioSource);
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code class} of an {@code videoSource} as input source.
   * The first extracted frame from the video will be used.
   *
   * @param videoSource The videoSource that should be used.
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(VideoSource videoSource) {
    return new ImageSource(videoSource, 0);
  }

  /**
   * Returns a newly decoded Bitmap, shouldn't be used in the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @param srcRect the region of the image to load
   * @param dstRect the metrics of the new image
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(RectF srcRect, Rect dstRect) {
    return getDecoder().getBitmap(srcRect, new RectF(dstRect));
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code class} of an {@code videoSource} as input source.
   *
   * @param videoSource The videoSource that should be used.
   * @param variant     the default variant that should be returned if nothing else is selected
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(VideoSource videoSource, int variant) {
    return new ImageSource(videoSource, variant);
  }

  /**
   * Returns a newly decoded Bitmap for the given region, shouldn't be used in the UI-Thread
   *
   * @param region     the region of the image to load
   * @param sampleSize the size parameter passed to the decoder
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(MultiRect region, int sampleSize) {
    return getDecoder().getBitmap(region, sampleSize);
  }

  /**
   * Returns a newly decoded Bitmap in the full decoder size for the given state.
   *
   * @param state returns the corresponding drawable for the given state
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(DrawableState state) {
    Decoder decoder = getStateDecoder(state);
    ImageSize imageSize = decoder.getSize();
    return decoder.getBitmap(imageSize.width, imageSize.height, true, state);
  }

  /**
   * @param stateDrawableSet the variant state this drawable should have.
   */
  protected ImageSource(StateSource... stateDrawableSet) {
    context = new WeakReference<>(defaultThemeContext);
    this.sourceType = SOURCE_TYPE.STATE_SET;
    this.stateSourceList = stateDrawableSet;
    this.stateList = new DrawableState[stateDrawableSet.length];
    for (int i = 0; i < stateDrawableSet.length; i++) {
      this.stateList[i] = stateDrawableSet[i].drawableState;
    }
  }

  /**
   * Returns a new {@link ImageSource} that has the given {@code ImageSource} and {@code metadata} as input source.
   * Only allowed for {@link ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable} sources.
   *
   * @param imageSource of which type you will create
   * @param metadata    which a CanvasDrawer should use.
   * @return a new {@link ImageSource} based on the given image source
   */
  public static ImageSource create(ImageSource imageSource, Map<String, String> metadata) {
    return new ImageSource(imageSource, metadata);
  }

  /**
   * Returns a newly decoded Bitmap, shouldn't be used in the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @param srcRect the region of the image to load
   * @param dstRect the metrics of the new image
   * @return the decoded Bitmap
   */
  public Bitmap getBitmap(RectF srcRect, RectF dstRect) {
    return getDecoder().getBitmap(srcRect, dstRect);
  }

  /**
   * Returns a new {@link ImageSource} that has the given state sources as input source.
   *
   * @param vararg the state sources
   * @return a new {@link ImageSource}
   */
  public static ImageSource create(StateSource... vararg) {
    return new ImageSource(vararg);
  }

  /**
   * Returns a new {@link ImageSource} that has a text or string base64 encoded data stream as input source.
   *
   * @param base64ImageString Base64 encoded image format data
   * @return a new {@link ImageSource}
   */
  public static ImageSource createFromBase64String(String base64ImageString) throws IOException {
    return new ImageSource(TempFileRegistry.decodeBase64Uri(base64ImageString));
  }

  public static Resources getResources() {
    return defaultThemeContext.getResources();
  }

  /**
   * Hook for pre-caching image information, currently does nothing.
   */
  private void runInfoPreCache() {
  }

  /**
   * Sets all image source images to this theme aware context.
   *
   * @param contextThemeWrapper to use for all image source images
   */
  @SuppressWarnings("WeakerAccess")
  public static void setContextThemeWrapper(ContextThemeWrapper contextThemeWrapper) {
    // Sources created afterwards get this context. Existing sources keep their own weak reference
    // until it is cleared.
    defaultThemeContext = contextThemeWrapper;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ImageSource that = (ImageSource) o;

    if (sourceType != that.sourceType) {
      return false;
    }

    // Video sources are equal only when they share the same VideoSource instance and the same
    // variant.
    if (sourceType == SOURCE_TYPE.VIDEO) {
      return (videoSource == that.videoSource) && (variant != null ? variant.equals(that.variant) : that.variant == null);
    }

    if (sourceType == SOURCE_TYPE.RESOURCE) {
      return resourceId == that.resourceId;
    }

    if (sourceType == SOURCE_TYPE.URI) {
      return uri != null ? uri.equals(that.uri) : that.uri == null;
    }

    // CANVAS and STATE_SET sources are equal only to themselves, which the identity check above
    // already covers.
    if (sourceType == SOURCE_TYPE.CANVAS) {
      return false;
    }

    if (sourceType == SOURCE_TYPE.STATE_SET) {
      return false;
    }

    if (sourceType == SOURCE_TYPE.AUDIO_COVER) {
      // Audio covers are compared by the identity of their AudioSource.
      return audioCoverSource == that.audioCoverSource;
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Combines resourceId, videoSource and uri with the usual factor of 31. Fields that are not
    // set add 0, so every audio cover hashes to the same value.
    int result = resourceId;
    result = 31 * result + (videoSource != null ? videoSource.hashCode() : 0);
    result = 31 * result + (uri != null ? uri.hashCode() : 0);
    return result;
  }

  /**
   * Lets the decoder correct the image orientation by its Exif rotation.
   */
  public void fixExifRotation() {
    fixExifRotation = true;
    getDecoder().fixExifRotation();
  }

  /**
   * Loads the raw data and convert it to a base64 String
   *
   * @return base64 represented image source
   */
  public String getAsBase64() {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      // JPEG, PNG, GIF and UNSUPPORTED are copied byte for byte from the decoder's uri. Every
      // other format is decoded in full and encoded again as PNG, where the quality argument of 0
      // has no effect.
      switch (getImageFormat()) {
        case JPEG:
        case PNG:
        case GIF:
        case UNSUPPORTED:
          InputStream in = Decoder.getInputStream(getDecoder().getUri());
          try {
            // The stream is copied in 16 KiB chunks until read returns -1.
            byte[] buffer = new byte[1024 * 16];
            int read;
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
              output.write(buffer, 0, read);
            }
          } finally {
            in.close();
          }
          break;
        default:
          Bitmap bitmap = getBitmap();
          if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
          }
      }
      String encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
      output.close();
      return encoded;
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    // An empty string is returned when reading the data fails.
    return "";
  }

  /**
   * Returns the android context that should determine the resource density
   *
   * @return a android.content.Context
   */
  public Context getContext() {
    // The context is held weakly so that a source does not keep an Activity alive. Once it has
    // been collected, the default theme context is used instead.
    Context context = this.context.get();
    return context == null ? defaultThemeContext : context;
  }

  /**
   * The decoder is created on first use and cached for the lifetime of this source.
   */
  protected Decoder getDecoder() {
    if (decoder == null) {
      switch (sourceType) {
        case RESOURCE:
          decoder = getImageFormat().getDecoder(getContext().getResources(), resourceId);
          break;
        case URI:
          // The uri is replaced by its local form and stored back, so later calls to getUri return
          // the local uri.
          uri = TempFileRegistry.toLocalUri(uri);
          decoder = getImageFormat().getDecoder(getContext().getResources(), uri);
          break;
        case CANVAS:
          decoder = getImageFormat().getDecoder(getContext(), canvasClass, variant, metadata);
          break;
        case VIDEO:
          decoder = getImageFormat().getDecoder(getContext(), videoSource, variant);
          break;
        case AUDIO_COVER:
          decoder = getImageFormat().getDecoder(getContext(), audioCoverSource, variant);
          break;
        case STATE_SET:
          // A state set decodes its first state source by default.
          decoder = getImageFormat().getDecoder(getContext().getResources(), TempFileRegistry.toLocalUri(stateSourceList[0].uri));
          break;
        case NONE:
          // NONE sources get a NullDecoder, so callers always have a decoder to work with.
          decoder = new NullDecoder(getContext().getResources(), 0);
          break;
        default:
      }
    }

    return decoder;
  }

  /**
   * Returns an Drawable that can only be used inside the UI-Thread
   * don't forget to recycle allocated Bitmap by the implementation.
   * It could be a re-used native Bitmap.
   *
   * @return the decoded Drawable
   */
  public Drawable getDrawable() {
    // The drawable is cached after the first call. CANVAS, VIDEO and AUDIO_COVER sources fall
    // through to the default case, so this returns null for them.
    if (drawable == null) {
      switch (sourceType) {
        case RESOURCE:
        case URI:
          drawable = getDecoder().getDrawable();
          break;
        case STATE_SET:
          StateListDrawable stateListDrawable = new StateListDrawable();
          for (StateSource stateSource : stateSourceList) {
            stateListDrawable.addState(stateSource.drawableState.getStates(), getStateDecoder(stateSource).getDrawable());
          }
          drawable = stateListDrawable;
          break;
        case NONE:
          // NONE sources get a transparent drawable that draws nothing.
          drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {

            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
              return PixelFormat.TRANSPARENT;
            }
          };
          break;
        default:
          break;
      }
    }

    return drawable;
  }

  /**
   * Return the ImageFileFormat if it could be found or sets itself to {@link ImageFileFormat#UNSUPPORTED}
   *
   * @return the corresponding Format or {@link ImageFileFormat#UNSUPPORTED} for unknown formats or if corrupted.
   */
  public ImageFileFormat getImageFormat() {
    // The format is detected once and cached. When reading fails, or access is denied, it is
    // cached as UNSUPPORTED so detection is not tried again.
    if (imageFormat == null) {
      try {
        switch (sourceType) {
          case RESOURCE:
            imageFormat = readFormat(this.resourceId);
            break;
          case URI:
            // As in getDecoder, the uri is replaced by its local form before its header is read.
            uri = TempFileRegistry.toLocalUri(this.uri);
            imageFormat = readFormat(Decoder.getInputStream(uri));
            break;
          case CANVAS:
            imageFormat = ImageFileFormat.CANVAS;
            break;
          case VIDEO:
            imageFormat = ImageFileFormat.VIDEO;
            break;
          case NONE:
            imageFormat = ImageFileFormat.UNSUPPORTED;
            break;
          case AUDIO_COVER:
            imageFormat = ImageFileFormat.AUDIO_COVER;
            break;
          case STATE_SET:
            imageFormat = readFormat(Decoder.getInputStream(TempFileRegistry.toLocalUri(stateSourceList[0].uri)));
            break;
          default:
        }
      } catch (IOException | SecurityException e) {
        e.printStackTrace();
        imageFormat = ImageFileFormat.UNSUPPORTED;
      }
    }

    return imageFormat;
  }

  public Map<String, String> getMetadata() {
    if (metadata == null) {
      return null;
    }

    // Returns a copy so callers cannot change this source's metadata. Returns null when no
    // metadata was set.
    return new HashMap<>(metadata);
  }

  /**
   * Return the raw input stream of the given image source
   *
   * @return The raw inputStream of the given source
   * @throws FileNotFoundException {@link FileNotFoundException} if the input source can't be found in the Android-System
   */
  public InputStream getRawStream() throws FileNotFoundException {
    // Only RESOURCE and URI sources have a uri, so other types give a null stream.
    Uri uri = getUri();
    if (uri != null) {
      return new BufferedInputStream(Decoder.getInputStream(TempFileRegistry.toLocalUri(uri)));
    }
    return null;
  }

  /**
   * Returns the resource Id if you pass an image input from the Android resource system.
   * If you aren't sure if this resource id is present, please call {@code hasResourceId()} first
   *
   * @return the resource id that was set in the input.
   * @throws NonStaticResourceException if no static resource id was set
   */
  @SuppressWarnings("WeakerAccess")
  public int getResourceId() {
    // Only RESOURCE sources carry a resource id; every other type throws here.
    if (!hasResourceId()) {
      throw new NonStaticResourceException();
    }

    return resourceId;
  }

  /**
   * Returns the rotation of the image.
   *
   * @return the rotation in degrees
   */
  public int getRotation() {
    if (rotation == -1) {
      rotation = getDecoder().getRotation();
    }

    return rotation;
  }

  /**
   * Returns the Uri of this image source from witch it comes from.
   *
   * @return the Uri from witch the image source comes from or null if not from uri or resource id
   */
  public Uri getUri() {
    switch (sourceType) {
      case RESOURCE:
        // Resource sources are exposed as a uri built from the resource id.
        return Decoder.resourceToUri(getResources(), resourceId);
      case URI:
        return uri;
    }
    return null;
  }

  /**
   * RESOURCE, URI, STATE_SET and NONE sources ignore the variant and return a fresh equivalent
   * source. AUDIO_COVER sources reach the default case and throw.
   */
  public ImageSource getVariant(int variant) {
    switch (sourceType) {
      case RESOURCE:
        return create(resourceId);
      case URI:
        return create(uri);
      case CANVAS:
        return create(canvasClass, variant);
      case VIDEO:
        return create(videoSource, variant);
      case STATE_SET:
        return create(stateSourceList);
      case NONE:
        return create(0);
      default:
        throw new RuntimeException("unhandled source");
    }
  }

  public int getVariantCount() {
    return variantCount;
  }

  public int getVariantIndex() {
    return variant == null ? 0 : variant;
  }

  /**
   * Returns true if your image was created by a resource id
   *
   * @return TRUE if image source has a resource id
   */
  @SuppressWarnings("WeakerAccess")
  public boolean hasResourceId() {
    return sourceType == SOURCE_TYPE.RESOURCE;
  }

  /**
   * Recycles the decoder if one was created
   */
  public void recycle() {
    if (this.decoder != null) {
      this.decoder.recycle();
    }
  }

  /**
   * Looks for a static PROVIDER_NAME field, first on this class and then up the superclass chain.
   * Returns null when no class in the chain declares one.
   */
  public String searchProviderField(Class<?> classRef) {
    try {
      //noinspection JavaReflectionMemberAccess
      Field declaredField = classRef.getDeclaredField("PROVIDER_NAME");
      return (String) declaredField.get(null);
    } catch (IllegalAccessException | NoSuchFieldException e) {
      Class<?> superclass = classRef.getSuperclass();
      if (superclass != null) {
        return searchProviderField(superclass);
      }
    }
    return null;
  }

  /**
   * Sets the Android context for this image source
   *
   * @param context with which the resource density should be determined
   */
  public void setContext(Context context) {
    this.context = new WeakReference<>(context);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must stay in step with the Parcel constructor; the type goes in as its
    // ordinal, or -1 for null.
    dest.writeInt(sourceType == null ? -1 : sourceType.ordinal());
    // The uri goes through prepareForParcel on writing and through restoreUri on reading, so the
    // two calls have to stay paired.
    dest.writeParcelable(TempFileRegistry.prepareForParcel(uri), flags);
    dest.writeInt(resourceId);
    dest.writeParcelable(imageSize, flags);
    dest.writeSerializable(imageFormat);
    dest.writeInt(rotation);
    dest.writeInt(fixExifRotation ? 1 : 0);
    dest.writeInt(isVector == null ? 2 : (isVector ? 1 : 0));
    dest.writeInt(isStaticBitmap == null ? 2 : (isStaticBitmap ? 1 : 0));
    dest.writeSerializable(canvasClass);
    dest.writeSerializable(metadata);
    dest.writeString(providerName);
    dest.writeParcelableArray(stateSourceList, flags);
    dest.writeParcelable(videoSource, flags);
  }

  public boolean hasProvider(String providerName) {
    // The argument must not be null. This source's own providerName may be null, in which case the
    // result is false.
    return providerName.equals(this.providerName);
  }

  public void invalidate() {
    // Only canvas decoders can be invalidated. The cached size is cleared as well, so the next
    // getSize reads it again from the decoder.
    if (decoder instanceof CanvasDecoder) {
      ((CanvasDecoder) decoder).invalidate();
      imageSize = null;
    }
  }

  /**
   * @return true if the image can show different content for different drawable states
   */
  public boolean isStateful() {
    // A static image is never stateful, whatever its decoder reports.
    return !isStaticImage() && (sourceType == SOURCE_TYPE.STATE_SET || getDecoder().isStateful());
  }

  /**
   * Checks whether this image source is a static, stateless image.
   * Unless set explicitly, only resources that are neither xml drawables nor (with a gif decoder) gifs count as static.
   *
   * @return true if the image source always creates the same Bitmap
   */
  public boolean isStaticImage() {
    // Unless set explicitly, only resources that are neither xml drawables nor, when a gif decoder
    // exists, gifs count as static. The result is stored so the resource is checked only once.
    return isStaticBitmap != null ? isStaticBitmap : (isStaticBitmap = sourceType == SOURCE_TYPE.RESOURCE
        && !BitmapLoader.isXml(resourceId)
        && !(ImageFileFormat.hasGifDecoder && BitmapLoader.isGif(resourceId)));
  }

  public boolean isSupportedImage() {
    // Uris with the "VESDK" scheme are treated as unsupported. Any other source also needs a
    // non-empty size, and reading that size may wait for a decode on the UI thread.
    boolean isUnsupported = uri != null && "VESDK".equals(uri.getScheme());
    return !isUnsupported && !getSize().isEmpty();
  }

  public boolean isVector() {
    // The decoder is asked only once, and its answer is cached.
    return isVector == null ? isVector = getDecoder().isVector() : isVector;
  }

  public void logErrorIfScaledResource() {
    if (sourceType == SOURCE_TYPE.RESOURCE) {
      try {
        TypedValue tv = new TypedValue();
        getResources().getValue(resourceId, tv, true);
        String s = tv.string.toString();
        // Warns when the resource sits in a density-scaled drawable folder and is not an xml
        // drawable. nodpi and raw resources are exempt.
        if (     !s.contains("/drawable-nodpi")
            &&   !s.contains("/raw")
            &&    s.contains("/drawable")
            && !s.endsWith(".xml")) {
          Log.e("ImageSource", "Critical Warning: Please put your image resource \"" + s + "\" into the \"res/drawable-nodpi/\" folder! https://developer.android.com/guide/practices/screens_support.html#DensityConsiderations");
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * The ordinal of each constant is what gets parceled, so new constants go at the end and
   * existing ones keep their order.
   */
  public enum SOURCE_TYPE {
    STATE_SET,
    RESOURCE,
    CANVAS,
    VIDEO,
    AUDIO_COVER,
    URI,
    NONE
  }

  @Deprecated
  public static final class UnsupportedFormatException extends RuntimeException {
    public UnsupportedFormatException() {
      super("Unsupported Format");
    }
  }

  public static final class UnsupportedSourceException extends RuntimeException {
    public UnsupportedSourceException() {
      super("Unsupported Input-Source Type");
    }
  }

  public static final class NonStaticResourceException extends RuntimeException {
    public NonStaticResourceException() {
      super("Can't get resource id from a Non-Resource-ImageFile please check hasResourceId()");
    }
  }

}
