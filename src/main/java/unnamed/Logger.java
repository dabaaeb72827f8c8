/*
 * Writes debug lines under one tag, each prefixed with the time since init.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

/** Debug log under one tag; each line carries the milliseconds since init(). */
public class Logger {
    private static final String TAG = "FlashCards";
    /**
     * Also set when the class loads, so lines logged before init count from that moment.
     */
    private static long start = SystemClock.elapsedRealtime();

    public static void init() {
        start = SystemClock.elapsedRealtime();
    }

    public static void log(String message) {
        Log.d(TAG, "+" + (SystemClock.elapsedRealtime() - start) + "ms " + message);
    }
}
