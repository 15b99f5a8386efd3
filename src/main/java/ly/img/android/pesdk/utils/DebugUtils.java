package ly.img.android.pesdk.utils;

import android.util.Log;

/**
 * Helpers for diagnostics.
 */
public final class DebugUtils {

    private DebugUtils() {
    }

    /**
     * The stack of the calling thread, starting at the method that calls this one, one frame per
     * line as in a printed exception.
     */
    public static String getStackTrace() {
        StackTraceElement[] frames = new Throwable().getStackTrace();
        StringBuilder builder = new StringBuilder();
        // Frame 0 is this method.
        for (int i = 1; i < frames.length; i++) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append("\tat ").append(frames[i]);
        }
        return builder.toString();
    }

    /**
     * Writes a debug message to the log.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
