/*
 * Static helpers that decode bitmaps from files and resources while keeping memory use in check,
 * plus queries about resource names, extensions and sizes. Decoding runs a bounds-only pass first;
 * ensureMemory then raises the sample size until the estimated pixel bytes fit comfortably in free
 * memory, and only then does the real decode run. decodeResource first tries a MemoryFile of raw
 * ARGB pixels registered in memoryFiles under the resource id, and decodes the resource normally
 * if none is registered or reading fails. For files, EXIF rotation and centered square cropping
 * are applied after decoding.
 */
package ly.img.android.pesdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.MemoryFile;
import android.util.SparseArray;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.AppContext;
import app.DefaultImages;
import app.ResourcesHolder;
import memory.MemoryInfo;

public abstract class BitmapLoader {


    /**
     * A 1 by 1 immutable bitmap used as both placeholder and fallback; every caller that receives
     * it shares the same instance.
     */
    public static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        .copy(Bitmap.Config.ARGB_8888, false);
    public static final Bitmap fallbackBitmap = placeholderBitmap;
    /**
     * Keyed by resource id; decodeResource reads each entry as a MemoryFile holding width*height*4
     * raw pixel bytes.
     */
    public static SparseArray memoryFiles = new SparseArray();

    public static boolean isGif(int resource) {
        return hasExtension(resource, "gif");
    }

    public static boolean isXml(int resource) {
        return hasExtension(resource, "xml");
    }

    /**
     * Resolves the path of the resource's backing file, lowercases it and checks each suffix, so
     * "a.GIF" matches "gif"; an unknown id yields false.
     */
    public static boolean hasExtension(int resource, String... extensions) {
        try {
            Resources res = AppContext.getResources();
            TypedValue value = new TypedValue();
            res.getValue(resource, value, true);
            String path = value.string.toString().toLowerCase();
            for (String extension : extensions) {
                if (path.endsWith("." + extension)) {
                    return true;
                }
            }
        } catch (Resources.NotFoundException ex) {
            return false;
        }
        return false;
    }

    /**
     * The bounds pass fills outWidth and outHeight, which ensureMemory needs for its estimate, and
     * ensureMemory may then raise the requested sample size. The result is mutable.
     */
    private static Bitmap decodeSampled(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = inSampleSize;
        ensureMemory(options);
        options.inJustDecodeBounds = false;
        options.inPreferQualityOverSpeed = false;
        options.inDither = false;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path, int bitmapDimensionMax, boolean squared) {
        return decodeFileRotated(path, bitmapDimensionMax, squared, true);
    }

    public static Bitmap decodeFileRotated(String path, int bitmapDimensionMax, boolean squared, boolean rotated) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The longest side decides the sample size: 4000 by 3000 with a maximum of 1024 gives 4000
        // / 1024 = 3. A maximum of 0 or less disables the limit.
        int outHeight = Math.max(options.outWidth, options.outHeight);
        if (outHeight > bitmapDimensionMax && bitmapDimensionMax > 0) {
            options.inSampleSize = outHeight / bitmapDimensionMax;
        } else {
            options.inSampleSize = 1;
        }
        Bitmap rv = decodeSampled(path, options.inSampleSize);
        if (rv == null) {
            return null;
        } else {
            if (rotated) {
                // The rotation read from EXIF is applied to the decoded pixels, producing a new
                // bitmap.
                int rotation = readRotation(path);
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    rv = Bitmap.createBitmap(rv, 0, 0, rv.getWidth(), rv.getHeight(), matrix, false);
                }
            }

            // Crops the centered square: 300 by 200 becomes 200 by 200, starting at x 50.
            if (squared && rv.getWidth() != rv.getHeight()) {
                if (rv.getWidth() > rv.getHeight()) {
                    rv = Bitmap.createBitmap(rv, (rv.getWidth() - rv.getHeight()) / 2, 0, rv.getHeight(), rv.getHeight());
                } else if (rv.getWidth() < rv.getHeight()) {
                    rv = Bitmap.createBitmap(rv, 0, (rv.getHeight() - rv.getWidth()) / 2, rv.getWidth(), rv.getWidth());
                }
            }

            return rv;
        }
    }

    public static Bitmap decodeResource(Resources resource, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resource, id, options);
        ensureMemory(options);
        options.inJustDecodeBounds = false;

        // The memory-file path uses the full-size dimensions from the bounds pass, regardless of
        // any sample size ensureMemory picked. The stored bytes are copied into a buffer of
        // exactly width*height*4.
        MemoryFile in = (MemoryFile) memoryFiles.get(id);
        if (in != null) {
            PerformanceTimer t = new PerformanceTimer();
            t.start("Load from Memory");
            Bitmap loaded;
            InputStream data = null;
            try {
                Bitmap temp = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                data = in.getInputStream();
                byte[] buffer = new byte[4096];
                ByteBuffer bb = ByteBuffer.allocate(options.outWidth * options.outHeight * 4);

                int read;
                while ((read = data.read(buffer)) != -1) {
                    bb.put(buffer, 0, read);
                }

                // Rewinds so that copyPixelsFromBuffer reads from the start.
                bb.rewind();
                temp.copyPixelsFromBuffer(bb);
                loaded = temp;
            } catch (IOException e) {
                // falls back to decoding the resource
                loaded = null;
            } finally {
                t.stop();
                if (data != null) {
                    try {
                        data.close();
                    } catch (IOException e) {
                        // nothing more to release
                    }
                }
            }

            if (loaded != null) {
                return loaded;
            }
        }
        // Reached when no memory file is registered or reading it failed; it decodes with the
        // options adjusted by ensureMemory.
        return BitmapFactory.decodeResource(resource, id, options);
    }

    public static int[] getResourceSize(Resources resource, int id) {
        // Bounds-only decode: returns {width, height} without allocating pixels.
        int[] rv = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resource, id, options);
        rv[0] = options.outWidth;
        rv[1] = options.outHeight;
        return rv;
    }

    public static int[] getStreamSize(InputStream stream) {
        int[] rv = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        rv[0] = options.outWidth;
        rv[1] = options.outHeight;
        return rv;
    }

    public static Bitmap getDrawableBitmap(Resources res, int drawableId) {
        Drawable drawable = res.getDrawable(drawableId);
        if (drawable != null) {
            // Drawables without an intrinsic size report 0 or less here, and these are drawn into
            // a 1 by 1 bitmap. Bounds are set only when neither side is 1.
            int intrinsicWidth = Math.max(drawable.getIntrinsicWidth(), 1);
            int intrinsicHeight = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (intrinsicWidth != 1 && intrinsicHeight != 1) {
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            }

            drawable.draw(canvas);
            return bitmap;
        } else {
            // Returns the shared placeholder, not a copy.
            return placeholderBitmap;
        }
    }

    private static long getFreeMemory() {
        return MemoryInfo.getFreeMemory();
    }

    public static int readExifOrientation(InputStream inputStream) {
        return ExifUtils.readOrientation(inputStream);
    }

    public static int readRotation(String imageFilePath) {
        return ExifUtils.readRotation(imageFilePath);
    }

    public static String getResourceName(int id) {
        try {
            Resources res = AppContext.getResources();
            TypedValue value = new TypedValue();
            res.getValue(id, value, true);
            String name = value.coerceToString().toString();
            // Keeps the text after the last slash, so "res/drawable/icon.png" becomes "icon.png".
            return name.substring(name.lastIndexOf("/") + 1);
        } catch (Resources.NotFoundException ex) {
            return null;
        }
    }

    /**
     * The estimate is width*height*4 bytes divided by the square of the sample size. For 4000 by
     * 3000 at sample 1 that is 48,000,000 bytes. With less than 72,000,000 free, it requests
     * garbage collection twice. It then raises the sample until free memory is at least twice the
     * estimate; sample 2, for example, needs 24,000,000.
     */
    private static void ensureMemory(BitmapFactory.Options options) {
        // A sample below 1 is treated as 1, which also keeps the divisor below from being zero.
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }

        if (getFreeMemory() < (float) (options.outWidth * options.outHeight * 4 / (options.inSampleSize * options.inSampleSize)) * 1.5F) {
            System.gc();
            System.gc();
        }

        while (getFreeMemory() < (float) (options.outWidth * options.outHeight * 4 / (options.inSampleSize * options.inSampleSize)) * 2.0F) {
            options.inSampleSize += 1;
        }

    }

    public static Bitmap getPlaceholder() {
        Bitmap rv = BitmapFactory.decodeResource(ResourcesHolder.getResources(), DefaultImages.placeholder);
        // Falls back to a fresh copy of the 1 by 1 bitmap, so the caller gets an instance separate
        // from the shared one.
        return rv == null ? placeholderBitmap.copy(Bitmap.Config.ARGB_8888, false) : rv;
    }
}
