/*
 * Drives the first word set from the main screen into its word list and on to the card player. It
 * checks how open and locked cards answer taps, how pictures are tinted, which cards word mode
 * plays and what the player's toolbar buttons do. The helpers openFirstSet, card and picture reach
 * into the activities' views and adapters, while Screens supplies launching, idling and the speech
 * engine. tearDown resets sign-in and purchase, so each test starts as a fresh learner. NATIVE
 * graphics gives bitmaps real pixels for the colour checks.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import kuma.lingocards.spanishmexican.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.BillingService;
import unnamed.CardPagerAdapter;
import unnamed.ScoreTracker;
import unnamed.SectionedAdapter;
import unnamed.WordListAdapter;

/** The word list of a set and the card player reached from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordListTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    /** The first set, opened as a tap on its cover opens it. */
    static LanguageActivity openFirstSet(MainAfterActivity main) {
        // Builds a fresh cover for position 0 and clicks its image; that click handler is what
        // starts the word list.
        main.coverAdapter.getView(0, null, main.coverFlow).findViewById(R.id.mainimage).performClick();
        return Screens.next(main, LanguageActivity.class);
    }

    static RecyclerView.ViewHolder card(LanguageActivity words, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // only positions on the first screen can be used.
        RecyclerView grid = words.listFragment.getView().findViewById(R.id.recycler_view);
        return grid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void wordListShowsTheSetPlaysOpenCardsAndGreysLockedOnes() throws Exception {
        MainAfterActivity main = Screens.startMain();
        ShadowTextToSpeech engine = Screens.startSpeech();
        LanguageActivity words = openFirstSet(main);
        assertEquals("opening a set speaks its name", "Saludos", engine.getLastSpokenText());

        // Greetings: a title, five words, two sentences; a fresh learner has the first four open.
        RecyclerView grid = words.listFragment.getView().findViewById(R.id.recycler_view);
        // The adapter has one item per entry of words.items: the title first, words after it and
        // sentences last.
        WordListAdapter adapter = (WordListAdapter) grid.getAdapter();
        assertEquals(words.items.size(), adapter.getItemCount());
        assertEquals(SectionedAdapter.TYPE_TITLE, adapter.getItemViewType(0));
        assertEquals(SectionedAdapter.TYPE_WORD, adapter.getItemViewType(1));
        assertEquals(SectionedAdapter.TYPE_SENTENCE, adapter.getItemViewType(words.items.size() - 1));
        // Positions from displayCount onward are locked. With 4, the title and positions 1 to 3
        // are open, and position 4 is the first locked card.
        assertEquals(4, words.displayCount);

        // An open word: a tap speaks it (this one has no recording) and cycles its label.
        WordListAdapter.WordHolder hola = (WordListAdapter.WordHolder) card(words, 2);
        assertEquals("Buenos días", hola.wordView.getText().toString());
        hola.layout.performClick();
        Screens.idle();
        assertEquals("Buenos días", engine.getLastSpokenText());
        // The first tap shows the pronunciation, and the second tap restores the word.
        assertEquals("BWEH-nohs DEE-ahs", hola.wordView.getText().toString());
        hola.layout.performClick();
        Screens.idle();
        assertEquals("Buenos días", hola.wordView.getText().toString());
        // Three utterances: the set's name on opening and the word on each of the two taps. Each
        // tap also adds a point, so the score is 2.
        assertEquals(3, engine.getSpokenTextList().size());
        assertEquals(2, ScoreTracker.getScore());
        assertNull("speech never opens the player", shadowOf(words).getNextStartedActivity());

        // A locked word: the tap offers the full version and neither speaks nor cycles.
        WordListAdapter.WordHolder locked = (WordListAdapter.WordHolder) card(words, 4);
        locked.layout.performClick();
        Screens.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Still three utterances, because the locked tap spoke nothing.
        assertEquals(3, engine.getSpokenTextList().size());
        assertEquals("Buenas noches", locked.wordView.getText().toString());

        // Pictures load in the background; the locked one is grey, the open one keeps its colour.
        for (int i = 0; i < 50 && (picture(hola, adapter) == null || picture(locked, adapter) == null); i++) {
            Thread.sleep(100);
            Screens.idle();
        }
        // Pixel (1, 1) of each picture. The open one has differing red and blue, while the locked
        // one has red = green = blue, as a greyscale filter yields.
        int open = picture(hola, adapter).getPixel(1, 1), grey = picture(locked, adapter).getPixel(1, 1);
        assertNotEquals(Color.red(open), Color.blue(open));
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
    }

    @Test
    public void freshLearnersWordModeLoopsInEveryOpenSet() {
        MainAfterActivity main = Screens.startMain();
        // Loops over the first displayMode sets, the ones a fresh learner can open.
        for (int set = 0; set < main.displayMode; set++) {
            LanguageActivity words = Screens.openWordSet(main, set);
            // mediaButton starts the player in word mode on the open words only, which is why it
            // gets fewer cards than there are items.
            words.bottomToolbar.mediaButton.performClick();
            PlayActivity player = Screens.next(words, PlayActivity.class);
            assertTrue(player.wordMode && player.visibleCards.size() < words.items.size());
            // The count is 200 in every set, whatever the set's size.
            assertEquals(200, player.pagerAdapter.getCount());

            words.bottomToolbar.basicButton.performClick();
            player = Screens.next(words, PlayActivity.class);
            // The player's MediaPlayer before switching modes. The switch must release it, which
            // leaves its shadow in END.
            MediaPlayer before = player.mediaPlayer;
            player.bottomToolbar.actionButton.performClick();
            assertEquals(200, player.pagerAdapter.getCount());
            // One page view per card in the new adapter.
            assertEquals(player.pageViews.size(), player.pagerAdapter.cards.size());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());

            // Hands the word list's result back to the main screen as the system would, so the
            // next round starts from an updated main screen.
            words.sendIntentBackToMainAfterActivity();
            shadowOf(main).receiveResult(words.getIntent(), Activity.RESULT_OK, shadowOf(words).getResultIntent());
        }
    }

    /** The picture the loader delivered, or null while the placeholder shows. */
    static Bitmap picture(WordListAdapter.WordHolder holder, WordListAdapter adapter) {
        // An identity comparison: the placeholder is the adapter's single emptyPhoto bitmap
        // object.
        Bitmap shown = ((BitmapDrawable) holder.backgroundImage.getDrawable()).getBitmap();
        return shown == adapter.emptyPhoto ? null : shown;
    }

    @Test
    public void playerBarsSwitchCardAndWordModePlayAllAndGoBack() {
        // With the full version bought every card is open, so the player gets all the items.
        BillingService.setPurchased("full_version", true);
        MainAfterActivity main = Screens.startMain();
        ShadowTextToSpeech engine = Screens.startSpeech();
        LanguageActivity words = openFirstSet(main);
        words.bottomToolbar.basicButton.performClick();
        PlayActivity player = Screens.next(words, PlayActivity.class);
        assertTrue(!player.wordMode && player.visibleCards.size() == words.items.size());

        CardPagerAdapter cards = player.pagerAdapter;
        // The switch installs a new adapter on the same pager, and the pressed mode's button is
        // dimmed to 0.75 alpha.
        player.bottomToolbar.actionButton.performClick();
        assertTrue(player.wordMode);
        assertNotSame(cards, player.pagerAdapter);
        assertSame(player.pagerAdapter, player.viewPager.getAdapter());
        assertEquals(0.75f, player.bottomToolbar.actionButton.getAlpha(), 0f);
        player.bottomToolbar.sentenceButton.performClick();
        assertTrue(!player.wordMode);
        assertEquals(0.75f, player.bottomToolbar.sentenceButton.getAlpha(), 0f);

        // Starting from page 3 shows that play-all rewinds to page 0 and hides the action button
        // while it plays.
        player.viewPager.setCurrentItem(3);
        player.bottomToolbar.playButton.performClick();
        assertEquals(View.INVISIBLE, player.bottomToolbar.actionButton.getVisibility());
        assertEquals(0, player.viewPager.getCurrentItem());
        // Play-all's steps run on audioThread's own looper. Idling that looper and then the main
        // looper lets the first step speak the set's name.
        shadowOf(player.audioThread.getLooper()).idle();
        Screens.idle();
        assertEquals("Saludos", engine.getLastSpokenText());

        // Back finishes the player with RESULT_OK. Delivering that result to the word list makes
        // its lock button visible again.
        player.bottomToolbar.backButton.performClick();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        shadowOf(words).receiveResult(player.getIntent(), Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(View.VISIBLE, words.bottomToolbar.lockButton.getVisibility());
    }
}
