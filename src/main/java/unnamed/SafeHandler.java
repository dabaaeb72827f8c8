package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper Handler that drops its messages once its activity is finishing or destroyed, so
 * late messages never touch a dead screen.
 */
public class SafeHandler extends Handler {

    public Activity activity;

    public SafeHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
