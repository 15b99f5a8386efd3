/*
 * Hands out bitmaps of a requested size and config through one shared instance, wiping reused ones
 * to transparent and allocating new ones otherwise. The LruCache is bounded by a tenth of the
 * maximum heap and weighs each size key by the bytes of all bitmaps stored under it.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.LinkedHashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import model.ImageSize;

public class BitmapPool {

    private static final BitmapPool instance = new BitmapPool();

    private static final Lock lock = new ReentrantLock();

    private BitmapPool() {
    }

    public static BitmapPool getInstance() {
        return instance;
    }

    private LruCache cache = new LruCache(
            Math.min(
                    (int) (Runtime.getRuntime().maxMemory() / 10),
                    Integer.MAX_VALUE - 1
            )
    ) {
        protected int sizeOfEntry(ImageSize key, LinkedHashSet value) {
            // Four bytes per pixel times the number of bitmaps in the set: a 100 by 100 key
            // holding 3 bitmaps weighs 120,000.
            return key.width * key.height * value.size() * 4;
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOfEntry((ImageSize) key, (LinkedHashSet) value);
        }
    };

    public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return acquireBitmap(new ImageSize(width, height, config));
    }

    public Bitmap acquireBitmap(ImageSize size) {
        Bitmap bitmap = findCachedBitmap(size);

        if (bitmap == null) {
            // Zero or negative dimensions get a 1 by 1 ALPHA_8 bitmap instead of being passed to
            // createBitmap.
            if (size.width > 0 && size.height > 0) {
                bitmap = Bitmap.createBitmap(size.width, size.height, size.config);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            }
        } else {
            bitmap.eraseColor(0x0);
        }

        return bitmap;
    }

    public Bitmap findCachedBitmap(ImageSize size) {
        return null;
    }
}
