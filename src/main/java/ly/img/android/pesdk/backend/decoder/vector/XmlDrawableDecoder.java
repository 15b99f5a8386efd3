/*
 * Turns an XML drawable, from an app resource or a URI stream, into bitmaps, intrinsic sizes and
 * selector state lists for the VectorDecoder base. getDrawable loads one Drawable per instance and
 * caches it. It reloads the drawable when the night-mode flag of ImageSource.defaultThemeContext
 * differs from the one stored at the last resource load, and substitutes an invisible drawable
 * when loading yields nothing. decodeAsBitmap, decodeSize, getStateList, isStateful and recycle
 * share one fair ReentrantLock, which lets them call getDrawable while already holding it. If a
 * resource load throws, the drawables named by the XML's item elements are pushed into the
 * Resources preloaded-drawable table by reflection and the load is retried, with a default image
 * as the last resort.
 */
package ly.img.android.pesdk.backend.decoder.vector;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.VectorDecoder;
import ly.img.android.pesdk.utils.DebugUtils;

import app.AppContext;
import app.DefaultImages;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import model.ImageSize;

import imaging.DrawableState;

public class XmlDrawableDecoder extends VectorDecoder {
  private static float density = AppContext.getResources().getDisplayMetrics().density;
  /**
   * Pixel-area threshold for releasing the vector bitmap cache, equal to a 128 by 128 square
   * scaled by density on both axes. With density 2 it is ceil(128*128*4) = 65536, so a 256x256
   * render (65536) keeps its cache while a 257x256 render frees it.
   */
  private static int maxCacheSize = (int) Math.ceil(128 * 128 * density * density);

  /**
   * Fair lock guarding drawable, isDrawableDarkMode and stateList; because it is reentrant,
   * methods already holding it can still call getDrawable.
   */
  private Lock lock;
  /**
   * Cached drawable, null before the first getDrawable call and after recycle.
   */
  private Drawable drawable;
  /**
   * Night-mode flag recorded only by the RESOURCE branch of getDrawable and compared there on each
   * call.
   */
  private boolean isDrawableDarkMode;
  /**
   * Filled lazily by getStateList; null means not computed yet.
   */
  private DrawableState[] stateList;

  public XmlDrawableDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
    this.lock = new ReentrantLock(true);
    this.stateList = null;
  }

  public XmlDrawableDecoder(Resources resources, Uri uriSource) {
    super(resources, uriSource);
    this.lock = new ReentrantLock(true);
    this.stateList = null;
  }

  /**
   * Reflection handles shared by all instances, looked up on the first VectorDrawableCompat
   * released and reused after that.
   */
  private static Field stateField = null;
  private static Field bitmapCacheField = null;

  /**
   * Recycles the bitmap a VectorDrawableCompat keeps in its private state; other drawable types
   * are ignored, and reflection failures are only printed.
   */
  protected static void freeUpDrawableCache(Drawable drawable) {
    if (drawable instanceof VectorDrawableCompat) {
      VectorDrawableCompat vDraw = (VectorDrawableCompat) drawable;
      // Releases the bitmap cached inside the VectorDrawableCompat state via reflection.
      try {
        if (stateField == null) {
          stateField = vDraw.getClass().getDeclaredField("mVectorState");
          stateField.setAccessible(true);
        }
        Object state = stateField.get(drawable);
        if (state != null) {
          if (bitmapCacheField == null) {
            bitmapCacheField = state.getClass().getDeclaredField("mCachedBitmap");
            bitmapCacheField.setAccessible(true);
          }
          Bitmap cache = (Bitmap) bitmapCacheField.get(state);
          if (cache != null) {
            // The field is cleared before recycling so the state no longer refers to a recycled
            // bitmap.
            bitmapCacheField.set(state, null);
            cache.recycle();
          }
        }
      } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Renders the drawable scaled to width by height; with a clippingRect, only that window of the
   * full render is kept, in a bitmap of the rect's rounded-up size.
   */
  @Override
  protected Bitmap decodeAsBitmap(int width, int height, RectF clippingRect, DrawableState state) {
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return null;
    }

    Canvas cpy;
    Bitmap output;
    if (clippingRect != null) {
      // For a clip of left 10, top 20, right 110.5, bottom 70 the bitmap is ceil(100.5) by
      // ceil(50) = 101x50, and the translate shifts drawing so point (10,20) lands at the bitmap
      // origin.
      output = Bitmap.createBitmap((int) (Math.ceil(clippingRect.width())), (int) (Math.ceil(clippingRect.height())), Bitmap.Config.ARGB_8888);
      cpy = new Canvas(output);
      cpy.translate(-clippingRect.left, -clippingRect.top);
    } else {
      output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      cpy = new Canvas(output);
    }

    // Held while state, bounds and drawing are applied, because they all act on the one shared
    // drawable instance.
    lock.lock();
    if (state != null) {
      try {
        // A NullPointerException here is logged as malformed drawable XML, and drawing continues
        // with whatever state the drawable already holds.
        drawable.setState(state.getStates());
      } catch (NullPointerException e) {
        Log.e("PESDK", "Vector drawable xml is not well formed", e);
      }
    }

    // Bounds stay at the full size even when clipping, so the clip picks a window out of the
    // full-size render.
    drawable.setBounds(0, 0, width, height);
    drawable.setFilterBitmap(true);
    drawable.draw(cpy);

    if (width * height > maxCacheSize) {
      // Free the drawable's cache only for outputs larger than 128px * 128px in screen scale.
      freeUpDrawableCache(drawable);
    }

    lock.unlock();
    // Detaches the canvas from the output bitmap before the bitmap is returned.
    cpy.setBitmap(null);

    return output;
  }

  /**
   * Reports the intrinsic size in the enabled state, or ImageSize.EMPTY if getDrawable gives null.
   */
  @Override
  protected ImageSize decodeSize() {
    lock.lock();
    try {
      Drawable drawable = getDrawable();
      if (drawable == null) {
        return ImageSize.EMPTY;
      }
      // The state is set first because selector drawables can report a different intrinsic size
      // for each state.
      drawable.setState(new int[]{android.R.attr.state_enabled});
      return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Computes the selector states once and caches them. The null check is repeated under the lock
   * so two racing threads parse the XML only once. Stateless drawables get an empty array.
   */
  @Override
  public DrawableState[] getStateList() {
    if (stateList == null) {
      lock.lock();
      try {
        if (stateList == null) {
          if (getDrawable().isStateful()) {
            // States are read from the raw resource XML for resourceId, not from the inflated
            // drawable.
            XmlResourceParser parser = getResources().getXml(resourceId);
            try {
              stateList = parseStatesFromXml(parser);
            } finally {
              parser.close();
            }
          } else {
            stateList = new DrawableState[0];
          }
        }
      } finally {
        lock.unlock();
      }
    }

    return stateList;
  }

  /**
   * @return An array of drawable states present inside the given XmlPullParser
   */
  private DrawableState[] parseStatesFromXml(XmlPullParser xml) {
    // Each start tag named item yields one DrawableState, in document order. Parse errors are
    // printed and the states gathered so far are returned, so a null parser or broken XML gives a
    // short or empty array.
    List<DrawableState> stateList = new ArrayList<>();
    if (xml != null) {
      int eventType;
      try {
        eventType = xml.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          if (eventType == XmlPullParser.START_TAG) {
            String tagName = xml.getName();
            List<Integer> stateConvertedList = new ArrayList<>();
            if (tagName.equals("item")) {
              for (int i = 0; i < xml.getAttributeCount(); i++) {
                String attrName = xml.getAttributeName(i);

                // Only attribute names found in DrawableState.attributeStates count; any other
                // attribute, such as drawable, is skipped.
                Integer state = DrawableState.attributeStates.get(attrName);
                if (state != null) {
                  // Boolean.parseBoolean is true only for "true" in any letter case, so every
                  // other value stores the negated id; state_pressed="false" becomes
                  // -state_pressed.
                  if (!Boolean.parseBoolean(xml.getAttributeValue(i))) {
                    state = -state;
                  }
                  stateConvertedList.add(state);
                }
              }

              // An item with no recognised attributes is recorded as a single state_empty entry.
              stateList.add(stateConvertedList.size() > 0 ? new DrawableState(stateConvertedList.toArray(new Integer[0])) : new DrawableState(new int[]{android.R.attr.state_empty}));
            }
          }
          eventType = xml.next();
        }
      } catch (XmlPullParserException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return stateList.toArray(new DrawableState[0]);
  }

  /**
   * Appends the drawable's constant state to the static preloaded-drawable table of Resources,
   * under a key derived from the resolved value of drawableId; any failure is logged and ignored.
   */
  private void inflateDrawable(int drawableId) {
    TypedValue typedValue = new TypedValue();
    getResources().getValue(drawableId, typedValue, true);
    long ref;

    // Color values are keyed by the color int alone, others by the asset cookie in the high 32
    // bits and the data in the low 32; cookie 1 with data 0x7f080001 gives 0x17f080001.
    if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
        typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
      ref = (long) typedValue.data;
    } else {
      ref = (((long) typedValue.assetCookie) << 32) | typedValue.data;
    }
    // fetch drawable from resource
    Drawable drawable = compatGetDrawable(drawableId);

    // get a new constant state which will be cached in resources
    Drawable.ConstantState state = drawable.getConstantState();
    try {
      // Get global field sPreloadedDrawables from Resources class
      Class c = Resources.class;
      Field preloaded_drawables = c.getDeclaredField("sPreloadedDrawables");
      preloaded_drawables.setAccessible(true);
      Object argg = preloaded_drawables.get(null);

      // The field may hold an array of tables or a single table; in the array form the state is
      // appended to every table.
      if (argg instanceof LongSparseArray[]) {
        // Add your new constant state to the static cache
        LongSparseArray[] dArray = (LongSparseArray[]) argg;
        for (int i = 0; i < dArray.length; i++) {
          dArray[i].append(ref, state);
        }
      } else if (argg instanceof LongSparseArray) {
        // Add your new constant state to the static cache
        LongSparseArray dArray = (LongSparseArray) argg;
        dArray.append(ref, state);
      } else {
        // Any other type, null included, is routed to the catch below and only logged.
        throw new Exception("Unknown type of the field: " + (argg == null ? "null" : argg.getClass()));
      }
    } catch (Exception e) {
      DebugUtils.log("ImageSource", "Unable to intercept VectorDrawable...");
      e.printStackTrace();
    }
  }

  /**
   * Walks the resource XML and, for each drawable attribute on an item element, resolves the named
   * resource in the app package and registers it through inflateDrawable.
   */
  private void tryToFixVectorDrawableResourceLink(XmlPullParser xml) {
    if (xml != null) {
      int eventType;
      try {
        eventType = xml.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          if (eventType == XmlPullParser.START_TAG) {
            String tagName = xml.getName();
            if (tagName.equals("item")) {
              for (int i = 0; i < xml.getAttributeCount(); i++) {
                String attrName = xml.getAttributeName(i);
                if (attrName.equals("drawable")) {
                  String value = xml.getAttributeValue(i);
                  // substring(1) drops the first character, so "@drawable/icon" is looked up as
                  // "drawable/icon"; getIdentifier returns 0 when nothing matches.
                  int id = AppContext.getResources().getIdentifier(value.substring(1), null, AppContext.getContext().getPackageName());
                  if (id == 0) {
                    // Retry with the unmodified attribute value.
                    id = AppContext.getResources().getIdentifier(value, null, AppContext.getContext().getPackageName());
                  }
                  // Register the drawable in the preloaded drawable cache
                  inflateDrawable(id);
                }
              }
            }
          }
          eventType = xml.next();
        }
      } catch (XmlPullParserException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Loads a {@link Drawable} through {@link ContextCompat}, retrying after fixing the drawable resource links
   * and falling back to a default image if the resource is still not found.
   */
  protected Drawable compatGetDrawable(int resourceId) {
    Drawable drawable;
    try {
      drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, resourceId);
    } catch (Exception e) {
      // Any exception from the first load leads to registering the drawables referenced by the
      // resource's item elements before a single retry.
      XmlResourceParser parser = getResources().getXml(resourceId);
      try {
        tryToFixVectorDrawableResourceLink(parser);
      } finally {
        parser.close();
      }
      try {
        drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, resourceId);
      } catch (Resources.NotFoundException notFoundException) {
        notFoundException.printStackTrace();
        // Only a NotFoundException on the retry falls back to the default image; any other
        // exception from the retry reaches the caller.
        drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, DefaultImages.fallbackDrawable);
      }
    }
    return drawable;
  }

  /**
   * Returns the cached drawable, loading it on first use, after recycle, or when night mode has
   * changed; a load that ends with null is replaced by an empty placeholder.
   */
  @Override
  public Drawable getDrawable() {
    lock.lock();
    Drawable drawable = this.drawable;
    // Reload the drawable if the night mode of the theme context changed.
    boolean drawableNightMode = (ImageSource.defaultThemeContext.getResources().getConfiguration().uiMode &
        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    // drawableNightMode is compared with the flag from the last RESOURCE load, and only the
    // RESOURCE branch updates that flag.
    if (drawable == null || drawableNightMode != isDrawableDarkMode) {
      switch (sourceType) {
        case URI:
          try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xml = xmlPullParserFactory.newPullParser();

            // The local drawable still holds the previously cached value, so if anything below
            // throws, that old value (or null) is kept.
            InputStream inputStream = getInputStream();
            try {
              xml.setInput(inputStream, null);
              int type;
              while ((type = xml.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // Skip ahead to the root element.
              }
              // createFromXmlInner needs the parser on the root start tag, which the loop reaches;
              // if the stream has no element this call throws and the catches keep the old value.
              drawable = Drawable.createFromXmlInner(getResources(), xml, Xml.asAttributeSet(xml));
            } finally {
              inputStream.close();
            }

          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (XmlPullParserException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        case RESOURCE:
          isDrawableDarkMode = drawableNightMode;
          // Loaded through ImageSource.defaultThemeContext so theme attributes and night-mode
          // resources follow that context.
          drawable = AppCompatResources.getDrawable(ImageSource.defaultThemeContext, resourceId);
          break;
        default:
      }

      if (drawable == null) {
        // Placeholder that draws nothing and reports itself transparent, so callers can draw it
        // without null checks; its intrinsic size is the Drawable default of -1, so decodeSize
        // reports -1 by -1.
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
      }

      // The placeholder is cached too, so a failed load is not retried until recycle or a
      // night-mode change.
      this.drawable = drawable;
    }

    lock.unlock();
    return drawable;
  }

  @Override
  public boolean isStateful() {
    Drawable drawable;
    lock.lock();
    try {
      drawable = getDrawable();
      return drawable != null && drawable.isStateful();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Drops only the drawable; the next getDrawable reloads it, while stateList stays cached.
   */
  @Override
  public void recycle() {
    lock.lock();
    try {
      drawable = null;
    } finally {
      lock.unlock();
    }

  }

}
