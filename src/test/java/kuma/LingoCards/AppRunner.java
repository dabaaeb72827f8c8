package kuma.LingoCards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import kuma.lingocards.spanishmexican.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher activity under Robolectric, its host here, walks through its
 * screens and writes a PNG of each one to target/screens/. Started by tools/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppRunner.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.out.println(result.wasSuccessful() ? "Screens written to target/screens/" : "Run failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // First run: the start page hands over to the mother-language screen.
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mother = startNext(start, MotherLanguageActivity.class, "1-mother-language");
        GridView grid = (GridView) mother.findViewById(R.id.mother_grid);
        grid.getChildAt(0).findViewById(R.id.language_choice).performClick();
        idle();
        startNext(mother, MainAfterActivity.class, null);

        // Later runs: the start page waits, then opens the main screen.
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
        shot(start, "2-start-page");
        Thread.sleep(5500);
        MainAfterActivity main = (MainAfterActivity) startNext(start, MainAfterActivity.class, "3-main");
        main.slidingMenu.toggle();
        shot(main, "4-left-menu");
        main.slidingMenu.showContent();
        main.slidingMenu.showSecondaryMenu(true);
        shot(main, "5-right-menu");
        main.slidingMenu.showContent();

        // Open the first word set, then its first card in the player.
        Message open = Message.obtain(main.mainHandler, 1);
        Bundle data = new Bundle();
        data.putInt("position", 0);
        open.setData(data);
        open.sendToTarget();
        idle();
        LanguageActivity words = (LanguageActivity) startNext(main, LanguageActivity.class, "6-word-list");
        words.bottomToolbar.basicButton.performClick();
        startNext(words, PlayActivity.class, "7-player");

        main.tutorial();
        startNext(main, TutorialActivity.class, "8-tutorial");

        // The alphabet mode: its button on the main screen's bottom bar, its word list and player.
        words.sendIntentBackToMainAfterActivity();
        main.onActivityResult(1, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        main.bottomToolbar.leftSecondButton.performClick();
        shot(main, "9-alphabet-main");
        open = Message.obtain(main.mainHandler, 1);
        open.setData(data);
        open.sendToTarget();
        idle();
        words = (LanguageActivity) startNext(main, LanguageActivity.class, "10-alphabet-list");
        words.bottomToolbar.basicButton.performClick();
        startNext(words, PlayActivity.class, "11-alphabet-player");
    }

    static Activity startNext(Activity from, Class<? extends Activity> type, String name) throws Exception {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get() instanceof MainAfterActivity) {
            // The balloon restarts its animation whenever it ends; under Robolectric each frame
            // moves the clock, so idling would never end. It is stopped here, in the host only.
            View balloon = ((MainAfterActivity) controller.get()).balloonImage;
            balloon.getAnimation().setAnimationListener(null);
            balloon.clearAnimation();
        }
        Activity next = controller.start().postCreate(null).resume().visible().get();
        if (name != null) shot(next, name);
        return next;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void shot(Activity activity, String name) throws Exception {
        idle();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Some views settle on their first frame (the cover flow scrolls to its card then): draw
        // the next frame too, as a device would.
        idle();
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
