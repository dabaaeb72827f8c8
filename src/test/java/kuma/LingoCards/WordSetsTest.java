/*
 * Checks the main screen's list of word sets and what unlocks them. It then follows the word list
 * a set opens, levelling up through play, the score surviving a restart, and the alphabet mode.
 * Covers are found by walking the cover flow's view tree for the image whose content description
 * is the position. A cover counts as greyed when its colour filter lowers the red factor, and
 * titles are read by firing the cover flow's private scroll listener through reflection. Sets
 * unlock through helper mode, a subscription flag stored under the md5 of the email, or the
 * full-version purchase.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.util.Collections;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import kuma.LingoCards.Global.AllFunction;
import kuma.lingocards.spanishmexican.R;

import unnamed.BillingService;
import unnamed.DataSourceProvider;
import unnamed.PurchaseCheck;
import unnamed.ScoreTracker;
import unnamed.WordListAdapter;

@RunWith(RobolectricTestRunner.class)
public class WordSetsTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    /** The picture of the word set at this position on the cover flow. */
    static ImageView cover(View view, int position) {
        // Matches on both id and content description, since every cover shares the mainimage id
        // and only the description carries the position. String.valueOf turns a missing
        // description into "null", so such a cover never matches.
        if (view.getId() == R.id.mainimage && String.valueOf(position).equals(String.valueOf(view.getContentDescription())))
            return (ImageView) view;
        // A depth-first search that returns the first match, or null when no laid-out cover has
        // that position.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = cover(((ViewGroup) view).getChildAt(i), position);
                if (found != null) return found;
            }
        return null;
    }

    static boolean grey(MainAfterActivity main, int position) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) cover(main.coverFlow, position).getColorFilter()).getColorMatrix(matrix);
        // Element 0 is the red-to-red factor. It is 1 in an identity matrix and below 1 once
        // saturation is lowered, so any value under 1 counts as greyed.
        return matrix.getArray()[0] < 1;
    }

    /** The title the main screen's scroll listener shows when the cover flow settles on a set. */
    static String title(MainAfterActivity main, int position) throws Exception {
        // The listener field is private in FeatureCoverFlow, so reflection fetches it to call the
        // listener directly.
        Field field = FeatureCoverFlow.class.getDeclaredField("mOnScrollPositionListener");
        field.setAccessible(true);
        TextView first = (TextView) main.lingoCardSwitcher.getChildAt(0), second = (TextView) main.lingoCardSwitcher.getChildAt(1);
        first.setText("");  // the switcher writes one of its two views (which one: Robolectric's shadow)
        second.setText("");
        ((FeatureCoverFlow.OnScrollPositionListener) field.get(main.coverFlow)).onScrolledToPosition(position);
        // Both views were cleared first, so the concatenation is exactly the text just written,
        // whichever view received it.
        return first.getText().toString() + second.getText();
    }

    static LanguageActivity open(MainAfterActivity main, int position) {
        cover(main.coverFlow, position).performClick();
        return Screens.next(main, LanguageActivity.class);
    }

    /** Job 2: the mode-1 sets, titled by their remarks, later ones locked: a locked click offers the shop. */
    @Test
    public void mainScreenListsSetsAndLocksThosePastTheLevel() throws Exception {
        MainAfterActivity main = Screens.startMain();
        // Eight sets in mode 1; the titles come from their remarks, running from "Level 1" to
        // "Coming soon" at the last position.
        assertEquals(8, main.coverAdapter.getCount());
        assertEquals("greetings", main.wordList.get(0).get("key"));
        assertEquals("Level 1", title(main, 0));
        assertEquals("Level 2", title(main, 2));
        assertEquals("Coming soon", title(main, 7));
        // For a fresh learner position 1 is still open, and position 2 is the first greyed cover.
        assertFalse(grey(main, 1));
        assertTrue(grey(main, 2));
        // A cover handed back for another set is built for that set.
        View recycled = main.coverAdapter.getView(2, main.coverAdapter.getView(1, null, main.coverFlow), main.coverFlow);
        assertEquals("2", recycled.findViewById(R.id.mainimage).getContentDescription());

        // A locked cover starts nothing and shows the purchase dialog instead.
        cover(main.coverFlow, 2).performClick();
        Screens.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    static void signIn(MainAfterActivity main, String email, String password) {
        // about() builds aboutDialog. Its fields are then filled and its positive button pressed,
        // as a user would do.
        main.about();
        AlertDialog dialog = main.aboutDialog;
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** The purchase gate on the main screen: helper mode, a subscription and the full version unlock. */
    @Test
    public void helperSubscriptionAndFullVersionUnlockTheSets() {
        MainAfterActivity main = Screens.startMain();
        // An empty email with "startHelper" switches helper mode on and "stopHelper" switches it
        // off, which toggles the lock on position 2.
        signIn(main, "", "startHelper");
        assertFalse(grey(main, 2));
        signIn(main, "", "stopHelper");
        assertTrue(grey(main, 2));

        String email = "subscriber@example.com";
        // A plain sign-in does not unlock anything; the subscription flag must also be true.
        signIn(main, email, "secret1");
        assertTrue(grey(main, 2));
        // Writing the flag under the email's md5 reaches the app's listener. After idling, the
        // unlocked state and the cover colours follow the new value in both directions.
        DataSourceProvider.getInstance().getReference(AllFunction.md5(email))
                .setValue(Collections.<String, Object>singletonMap("subscribed", true));
        Screens.idle();
        assertTrue(PurchaseCheck.isUnlocked(main.globalState));
        assertFalse(grey(main, 2));
        DataSourceProvider.getInstance().getReference(AllFunction.md5(email))
                .setValue(Collections.<String, Object>singletonMap("subscribed", false));
        Screens.idle();
        assertTrue(grey(main, 2));

        BillingService.setPurchased("full_version", true);
        // IAB_connection reads the purchases again and picks up full_version, which was set just
        // before.
        main.globalState.IAB_connection(main);
        Screens.idle();
        assertFalse(grey(main, 2));
    }

    /** Job 3: opening a set lists all its cards. */
    @Test
    public void openingASetListsItsCards() {
        LanguageActivity words = open(Screens.startMain(), 0);
        assertEquals("Saludos", words.items.get(0).get("es-MX"));
        RecyclerView list = (RecyclerView) words.listFragment.getView().findViewById(R.id.recycler_view);
        assertEquals(words.items.size(), list.getAdapter().getItemCount());
    }

    /** Job 4: playing cards levels up, which opens more cards and sets; the score survives a restart. */
    @Test
    public void playingLevelsUpAndTheScoreSurvivesARestart() {
        MainAfterActivity main = Screens.startMain();
        LanguageActivity words = open(main, 0);
        // The open count before levelling up, compared once the level rises.
        int shown = words.displayCount;
        RecyclerView list = (RecyclerView) words.listFragment.getView().findViewById(R.id.recycler_view);
        // Nine taps on the same word give 9 of the 10 points that level 1 needs, at 10 × level.
        for (int i = 0; i < 9; i++) {
            ((WordListAdapter.WordHolder) list.findViewHolderForAdapterPosition(2)).layout.performClick();
            Screens.idle();
        }
        assertEquals(9, words.topToolbar.progressBar.getProgress());
        assertEquals(10, words.topToolbar.progressBar.getMax());

        ((WordListAdapter.WordHolder) list.findViewHolderForAdapterPosition(2)).layout.performClick();
        Screens.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.levelUpMsg));
        assertEquals("Level 2", words.topToolbar.levelText.getText().toString());
        assertEquals(0, words.topToolbar.progressBar.getProgress());
        assertTrue(words.displayCount > shown);

        // The back key and then the pause produce the word list's result. It is handed to the main
        // screen's onActivityResult, so the covers reflect level 2.
        words.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(words);
        main.onActivityResult(1, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        Screens.idle();
        assertFalse(grey(main, 2));

        // A restart: the process forgets the score, the application reads it back at start.
        ScoreTracker.restore(0, 0, 1);
        RuntimeEnvironment.getApplication().onCreate();
        main = Screens.startMain();
        assertEquals(10, ScoreTracker.getTotalScore());
        assertEquals("Level 2", main.topToolbar.infoText.getText().toString());
        assertFalse(grey(main, 2));
        // Level 2 opens position 2 but not position 4.
        assertTrue(grey(main, 4));
    }

    /** The alphabet mode: letters five a row, spoken on a tap, and letter pages in the player. */
    @Test
    public void alphabetModeShowsItsLettersInTheListAndThePlayer() {
        MainAfterActivity main = Screens.startMain();
        ShadowTextToSpeech engine = Screens.startSpeech();
        // leftSecondButton switches the main screen to the alphabet sets.
        main.bottomToolbar.leftSecondButton.performClick();
        Screens.idle();
        assertEquals("alphabet", main.wordList.get(0).get("key"));

        LanguageActivity words = open(main, 0);
        RecyclerView grid = (RecyclerView) words.listFragment.getView().findViewById(R.id.recycler_view);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Position 15 holds Ñ with its name as the subtitle, and a tap speaks the letter.
        WordListAdapter.WordHolder enye = (WordListAdapter.WordHolder) grid.findViewHolderForAdapterPosition(15);
        assertEquals("Ñ", enye.wordView.getText().toString());
        assertEquals("eñe", enye.subtitleView.getText().toString());
        enye.layout.performClick();
        Screens.idle();
        assertEquals("Ñ", engine.getLastSpokenText());

        words.bottomToolbar.basicButton.performClick();
        PlayActivity player = Screens.next(words, PlayActivity.class);
        // Page 15 is Ñ. Idling lets its page be built before the example is read from pageViews.
        player.viewPager.setCurrentItem(15);
        Screens.idle();
        assertEquals("Piñata", ((TextView) player.pageViews.get(15).findViewById(R.id.example)).getText().toString());
        // In word mode every page's first cardOrder index is above 0, so item 0 is never played.
        player.bottomToolbar.actionButton.performClick();
        assertEquals(200, player.pagerAdapter.getCount());
        for (int[] page : player.pagerAdapter.cardOrder) assertTrue(page[0] > 0);   // letters only
    }
}
