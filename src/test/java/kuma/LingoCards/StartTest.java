/*
 * Covers the start-up path. A first launch of MainActivity leads to the mother-language picker,
 * whose grid offers the bundled languages except the app's own. Choosing one saves its code and
 * opens the main screen with it. A second launch then goes straight to the main screen after the
 * start page's delay.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kuma.lingocards.spanishmexican.R;
import unnamed.BalloonAdapter;
import unnamed.LanguageInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Job 1: first run asks the mother language and saves it; a later start opens the main screen. */
    @Test
    public void firstRunAsksMotherLanguageLaterRunOpensMainScreen() throws Exception {
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        MotherLanguageActivity mother = Screens.next(start, MotherLanguageActivity.class);

        // Entries 1 to 52 of the language list are offered, but the app's own (which has no balloon).
        GridView grid = (GridView) mother.findViewById(R.id.mother_grid);
        // subList(1, 53) copies entries 1 to 52. Index 16 of that copy, entry 17 of the full list,
        // is the app's own language, and removing it must leave exactly the list the activity
        // shows.
        List<LanguageInfo> offered = new ArrayList<>(mother.globalClass.getLanguages().subList(1, 53));
        LanguageInfo own = offered.remove(16);
        assertEquals("es-MX", own.getField("code"));
        assertEquals(offered, mother.languages);
        // A language without a balloon leaves the next one its own balloon.
        BalloonAdapter balloons = new BalloonAdapter(mother, 480, mother.handler, Arrays.asList(own, offered.get(0)));
        assertNotNull(((ImageView) balloons.getView(1, null, grid).findViewById(R.id.language_choice)).getDrawable());

        // The third cell. Its title is compared below with the title of the language whose code
        // was saved.
        View cell = grid.getChildAt(2);
        String title = ((TextView) cell.findViewById(R.id.language_name)).getText().toString();
        cell.findViewById(R.id.language_choice).performClick();
        Screens.idle();
        String saved = mother.getSharedPreferences("Score", Context.MODE_PRIVATE).getString("language", null);
        assertNotNull(saved);
        for (LanguageInfo l : mother.globalClass.getLanguages())
            if (l.getField("code").equals(saved)) assertEquals(title, l.getField("title"));
        MainAfterActivity main = Screens.next(mother, MainAfterActivity.class);
        assertEquals(saved, main.globalState.language);

        // A later start waits on the start page (5 s on its own thread), then opens the main screen.
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls in real time up to 100 × 100 ms, that is 10 s, twice the start page's 5 s wait,
        // until the next screen has been started.
        for (int i = 0; i < 100 && shadowOf(start).peekNextStartedActivity() == null; i++) Thread.sleep(100);
        Screens.next(start, MainAfterActivity.class);
    }
}
