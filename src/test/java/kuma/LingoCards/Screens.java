package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.BillingService;

/** Test support: starts the app's screens the way the app itself hands them on. */
public final class Screens {
    private Screens() {}

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A mother language chosen before, as MotherLanguageActivity saves it. */
    public static void chooseMotherLanguage(String code) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Score", Context.MODE_PRIVATE).edit().putString("language", code).commit();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get() instanceof MainAfterActivity) {
            // The balloon restarts its animation whenever it ends; under Robolectric each frame
            // moves the clock, so idling would never end. It is stopped here, in the host only.
            View balloon = ((MainAfterActivity) controller.get()).balloonImage;
            balloon.getAnimation().setAnimationListener(null);
            balloon.clearAnimation();
        }
        T activity = controller.start().postCreate(null).resume().visible().get();
        idle();
        return activity;
    }

    /** The main screen, after a mother language was chosen ("en"). */
    public static MainAfterActivity startMain() {
        chooseMotherLanguage("en");
        return launch(MainAfterActivity.class, null);
    }

    /** Starts the screen that `from` asked for last, checking its type. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Leaves the stand-ins' shared state as a fresh install has it. */
    public static void reset() {
        FirebaseAuth.getInstance().f();
        BillingService.setPurchased("full_version", false);
    }
}
