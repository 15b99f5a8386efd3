package ly.img.android.pesdk.utils;

import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the orientation an image was taken in from its Exif data.
 */
public final class ExifUtils {

    private static final String TAG = "ExifUtils";

    private ExifUtils() {
    }

    /**
     * @return the Exif orientation tag of the image (one of the {@code ExifInterface.ORIENTATION_*}
     * values), {@code ORIENTATION_NORMAL} if it has none or cannot be read. The stream is read but
     * not closed.
     */
    public static int readOrientation(InputStream inputStream) {
        try {
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation == ExifInterface.ORIENTATION_UNDEFINED ? ExifInterface.ORIENTATION_NORMAL : orientation;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not read the Exif data", e);
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * @return the clockwise rotation in degrees (0, 90, 180 or 270) that turns the image upright,
     * 0 if the file has no Exif orientation or cannot be read.
     */
    public static int readRotation(String imageFilePath) {
        try {
            return new ExifInterface(imageFilePath).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not read the Exif data of " + imageFilePath, e);
            return 0;
        }
    }
}
