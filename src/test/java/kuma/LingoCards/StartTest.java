package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kuma.lingocards.spanishmexican.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Job 1: first run asks the mother language and saves it; a later start opens the main screen. */
    @Test
    public void firstRunAsksMotherLanguageLaterRunOpensMainScreen() throws Exception {
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        MotherLanguageActivity mother = Screens.next(start, MotherLanguageActivity.class);

        View cell = ((GridView) mother.findViewById(R.id.mother_grid)).getChildAt(2);
        String title = ((TextView) cell.findViewById(R.id.language_name)).getText().toString();
        cell.findViewById(R.id.language_choice).performClick();
        Screens.idle();
        String saved = mother.getSharedPreferences("Score", Context.MODE_PRIVATE).getString("language", null);
        assertNotNull(saved);
        for (unnamed.LanguageInfo l : mother.globalClass.getLanguages())
            if (l.getField("code").equals(saved)) assertEquals(title, l.getField("title"));
        MainAfterActivity main = Screens.next(mother, MainAfterActivity.class);
        assertEquals(saved, main.globalState.language);

        // A later start waits on the start page (5 s on its own thread), then opens the main screen.
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && shadowOf(start).peekNextStartedActivity() == null; i++) Thread.sleep(100);
        Screens.next(start, MainAfterActivity.class);
    }
}
