package ly.img.android.pesdk.backend.model.config;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TempFileRegistry;
import ly.img.android.pesdk.utils.TypefaceLoader;

/**
 * The font asset description.
 * <p>
 * The font asset holds the information that is needed to load a font.
 * To integrate your own text font you may create an object of this class
 * using {@link #FontAsset(String, String)} to create an asset from the asset folder.
 */
@SuppressWarnings("unused,WeakerAccess")
public class FontAsset extends AssetConfig2 {
  /**
   * The default font for configs that can not be loaded.
   */
  public static FontAsset DEFAULT = new FontAsset("DEFAULT", "") {
    // DEFAULT never loads anything; it returns the system default typeface directly. Its asset
    // name is empty.
    @Override
    public Typeface getTypeface() {
      return Typeface.DEFAULT;
    }
  };

  public static final Parcelable.Creator<FontAsset> CREATOR = new Parcelable.Creator<FontAsset>() {
    @Override
    public FontAsset createFromParcel(Parcel in) {
      return new FontAsset(in);
    }

    @Override
    public FontAsset[] newArray(int size) {
      return new FontAsset[size];
    }
  };

  protected boolean loaded;
  private final String assetName;
  private File file;
  private Uri uri;
  private float letterSpacing = 0;
  private float scale = 1;
  /**
   * Guards uri and file across threads: the swap in cacheExternalAsset2, the check in isReady and
   * the pair written to the parcel.
   */
  private Lock lock = new ReentrantLock();
  public static String fallbackName;

  /**
   * Read order must match writeToParcel: asset name, file, uri, loaded, letter spacing, scale.
   */
  protected FontAsset(Parcel in) {
    super(in);
    assetName = in.readString();
    file = (File) in.readSerializable();
    uri = in.readParcelable(Uri.class.getClassLoader());
    loaded = in.readByte() != 0;
    letterSpacing = in.readFloat();
    scale = in.readFloat();
  }

  /**
   * This class holds the association between the identifier and the asset name.
   */
  public FontAsset(String identifier, String assetName) {
    super(identifier);
    this.uri = null;
    this.file = null;
    this.assetName = assetName;
  }

  /**
   * This class holds the association between the identifier and the asset uri or file name.
   * <p>
   * The uri can point to an asset or to any font file.
   */
  public FontAsset(String identifier, Uri uri) {
    super(identifier);

    // A uri that TempFileRegistry recognizes as an asset is stored by asset name only, so loading
    // goes through the asset path. Any other uri, including null, is kept as is.
    if (uri != null && TempFileRegistry.isAssetResource(uri)) {
      this.uri = null;
      this.file = null;

      assetName = TempFileRegistry.getAssetName(uri);
    } else {
      assetName = null;
      this.uri = uri;
      this.file = null;
    }
  }

  /**
   * Copies an external uri into a temp file once and clears uri, which makes isReady true. Returns
   * true only when a copy was made. The copy may be slow, so call this off the main thread.
   */
  public boolean cacheExternalAsset2() {
    if (uri != null && !isReady()) {
      lock.lock();
      try {
        // Another thread may have made the copy while this one waited for the lock.
        if (uri == null) {
          return false;
        }
        file = TempFileRegistry.toTempFile(uri);
        uri = null;
      } finally {
        lock.unlock();
      }
      return true;
    }
    return false;
  }

  /**
   * Return the font as {@link Typeface}.
   * <p>
   * This method may try to load a asset from file system or uri and can be slow the first time.
   * <p>
   * if you use a uri then you should cache it first with cacheExternalAsset().
   *
   * @return the font as {@link Typeface}
   */
  public Typeface getTypeface() {
    // Local copy, taken before cacheExternalAsset2 may clear the field.
    Uri uri = this.uri;

    if (!isReady()) {
      // On the UI thread the copy is not done inline. It is queued on the worker under a name
      // built from this object's identity hash, and DEFAULT is returned for now; a later call gets
      // the real font.
      if (ThreadUtils.thisIsUiThread()) {
        Log.e("ImgLySdk", "Please call FontAsset cacheExternalAsset() before you use external asset " +
          "in main thread.");
        ThreadUtils.getInstance().addTask(new ThreadUtils.Task("font_loader" + System.identityHashCode(this)) {
          @Override
          public void run() {
            Log.e("ImgLySdk", "Preload FontAsset");
            FontAsset.this.cacheExternalAsset2();
          }
        });
        return Typeface.DEFAULT;
      }
      cacheExternalAsset2();
    } else if (uri != null && "file".equals(uri.getScheme())) {
      String path = uri.getPath();
      if (path != null) {
        file = new File(path);
      }
    }

    Typeface type = null;
    // The asset name takes precedence over the file. If both are missing or loading fails, DEFAULT
    // is returned and an error is logged.
    if (this.assetName != null) {
      type = TypefaceLoader.loadFromAsset(assetName);
    } else if (file != null) {
      type = TypefaceLoader.loadFromFile(file);
    }

    if (type == null) {
      type = Typeface.DEFAULT;
      Log.e("IMGLY", "Font loading error for asset with id: " + getId());
    }

    return type;
  }

  /**
   * If the config has an external uri resource then check if it is cached.
   *
   * @return true if it already cached or it is no external resource.
   */
  public boolean isReady() {
    lock.lock();
    try {
      // A null uri counts as ready, because assets and files need no caching.
      return uri == null || TempFileRegistry.isLocalResource(uri);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public final Class getConfigType() {
    return FontAsset.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.assetName);
    // file and uri are written as one pair under the lock, so a concurrent cacheExternalAsset2
    // cannot interleave with the write.
    lock.lock();
    try {
      dest.writeSerializable(file);
      dest.writeParcelable(uri, flags);
    } finally {
      lock.unlock();
    }
    dest.writeByte(loaded ? (byte) 1 : (byte) 0);
    dest.writeFloat(letterSpacing);
    dest.writeFloat(scale);
  }
}
