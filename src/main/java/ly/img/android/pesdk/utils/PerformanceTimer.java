package ly.img.android.pesdk.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long a named piece of work takes and writes the time to the debug log.
 */
public class PerformanceTimer {

    private static final String TAG = "PerformanceTimer";

    private String name = null;

    private long startTime = 0;

    public PerformanceTimer() {
    }

    /**
     * Starts the measurement; a measurement still running is dropped.
     */
    public void start(String name) {
        this.name = name;
        startTime = SystemClock.elapsedRealtimeNanos();
    }

    /**
     * Ends the measurement and logs the time since {@link #start(String)}. Does nothing if no
     * measurement is running.
     */
    public void stop() {
        if (name == null) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtimeNanos() - startTime;
        Log.d(TAG, name + " took " + (elapsed / 1000000.0) + " ms");
        name = null;
    }
}
