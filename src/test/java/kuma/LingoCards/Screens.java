/*
 * Drives the app's activities under Robolectric the way the running app hands control between
 * them. launch takes an activity through its whole lifecycle and drains the main looper. next
 * picks up the intent an activity last started and launches its target with that intent. The
 * remaining helpers reproduce user or system steps: opening a set, entering helper mode, or the
 * speech engine finishing start-up. The preference written by chooseMotherLanguage must exist
 * before the main screen is created, and reset clears the sign-in and purchase state that persists
 * beyond one test.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import kuma.lingocards.spanishmexican.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.BillingService;

/** Test support: starts the app's screens the way the app itself hands them on. */
public final class Screens {
    private Screens() {}

    /**
     * Runs the main looper's due tasks, so that posted work such as dialogs or started activities
     * has happened before any assertion.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A mother language chosen before, as MotherLanguageActivity saves it. */
    public static void chooseMotherLanguage(String code) {
        Context context = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the value is written synchronously before any activity
        // reads it.
        context.getSharedPreferences("Score", Context.MODE_PRIVATE).edit().putString("language", code).commit();
    }

    /**
     * Callers pass null for a screen with no extras. next passes the recorded intent so that the
     * target sees the same extras the app sent.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // This runs between create and start, so balloonImage is already set and its animation
        // started when it is read here.
        if (controller.get() instanceof MainAfterActivity) {
            // The balloon restarts its animation whenever it ends; under Robolectric each frame
            // moves the clock, so idling would never end. It is stopped here, in the host only.
            View balloon = ((MainAfterActivity) controller.get()).balloonImage;
            balloon.getAnimation().setAnimationListener(null);
            balloon.clearAnimation();
        }
        // Drives the remaining lifecycle to a resumed, visible screen, then drains the looper so
        // that work posted during start-up is done before the caller checks anything.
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
        // Idling first lets a start that the app posted, rather than performed inline, be
        // recorded. getNextStartedActivity removes the intent it returns, so each started screen
        // can be taken only once.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /**
     * Runs the main looper, its clock 50 ms further each round, until done; the app's own threads
     * (play-all's pauses, posts to the server) meanwhile run in real time. At most 30 s.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline, because the looper's clock is advanced artificially and would not
        // measure the real wait.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks due within the next 50 ms of looper time. The 10 ms sleep gives
            // background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Opens a word set of the main screen as its cover does (message 1), then its word list. */
    public static LanguageActivity openWordSet(MainAfterActivity main, int position) {
        // sendToTarget only queues the message. next idles the looper first, so the handler runs
        // before the started intent is read.
        Message open = Message.obtain(main.mainHandler, 1);
        Bundle data = new Bundle();
        data.putInt("position", position);
        open.setData(data);
        open.sendToTarget();
        return next(main, LanguageActivity.class);
    }

    /** Helper mode, entered as the app enters it: left menu title, password "startHelper", OK. */
    public static void enterHelperMode(MainAfterActivity main) {
        // Opening the sliding menu attaches its layout. The loop then climbs parents from
        // selectedLanguageImage and ends only when an ancestor holds the sliding_title view.
        main.slidingMenu.toggle();
        View menu = main.selectedLanguageImage;
        while (menu.findViewById(R.id.sliding_title) == null) menu = (View) menu.getParent();
        menu.findViewById(R.id.sliding_title).performClick();
        idle();
        // The title's click opens a password dialog. It is taken as the latest dialog, so no other
        // dialog may open in between.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("startHelper");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The speech engine starts and takes the source language, as the system answers the app. */
    public static ShadowTextToSpeech startSpeech() {
        // Registered before onInit fires, so any language check the app makes in its callback
        // finds es-MX available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("es-MX"));
        // Takes the engine created most recently, so call this after the screen that owns the
        // engine has launched.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    /** Leaves the stand-ins' shared state as a fresh install has it. */
    public static void reset() {
        // Both values are process-wide and would otherwise carry sign-in and purchase into the
        // next test.
        FirebaseAuth.getInstance().signOut();
        BillingService.setPurchased("full_version", false);
    }
}
