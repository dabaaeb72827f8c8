/*
 * Counts seconds for recording and playback on the main looper and reports each second to the
 * caller's handler. startRecordTimer counts up to 10, stopRecordTimer cuts that short and
 * remembers the length, and startPlayTimer then counts that remembered length. Starting any timer
 * cancels the one running, so only one tick chain exists at a time.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Timers of helper mode's recording bar. While one runs it sends what=4 to the handler each
 * second with "time" (mm:ss elapsed), "total" (seconds left) and "stop" (true when none are left).
 * Recording may last 10 s; playback lasts as long as the last recording.
 */
public class PronunciationPlayer {
    private static final int RECORD_SECONDS = 10;
    private final Handler handler;
    /**
     * Bound to the main looper, so ticks and messages run on the main thread whichever thread
     * starts the timer.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private boolean running = false;
    private int limit;
    private int elapsed;
    private long startTime;
    private int recordedSeconds = RECORD_SECONDS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed++;
            send();
            // Rescheduling stops at the limit: a 10 s timer sends 11 messages, at 0 to 10 s, and
            // only the last has stop true and total 0.
            if (elapsed < limit)
                timer.postDelayed(this, 1000);
        }
    };

    public PronunciationPlayer(Handler handler) {
        this.handler = handler;
    }

    public void startRecordTimer() {
        recordedSeconds = RECORD_SECONDS;
        start(RECORD_SECONDS);
    }

    /** Stops the record timer early and keeps the recording's length, in whole seconds. */
    public void stopRecordTimer() {
        long millis = SystemClock.uptimeMillis() - startTime;
        // Rounds up and clamps to 1..10: e.g. 3.2 s gives (3200 + 999) / 1000 = 4 s, and 0 ms
        // gives 1 s.
        recordedSeconds = (int) Math.max(1, Math.min(RECORD_SECONDS, (millis + 999) / 1000));
        stopTimer();
    }

    public void startPlayTimer() {
        start(recordedSeconds);
    }

    public void stopTimer() {
        timer.removeCallbacks(tick);
        // running is cleared only here, not when a count reaches its limit.
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    private void start(int seconds) {
        // Cancels any earlier tick chain first, so restarting never doubles the count.
        stopTimer();
        limit = seconds;
        elapsed = 0;
        startTime = SystemClock.uptimeMillis();
        running = true;
        // The 00:00 message goes out at once, before the first tick.
        send();
        timer.postDelayed(tick, 1000);
    }

    private void send() {
        Bundle data = new Bundle();
        data.putString("time", String.format(Locale.US, "%02d:%02d", elapsed / 60, elapsed % 60));
        data.putLong("total", limit - elapsed);
        data.putBoolean("stop", elapsed >= limit);
        Message msg = handler.obtainMessage(4);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
