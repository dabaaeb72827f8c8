/*
 * Checks lock mode as it is entered and left from the word list's bar and from the player's bar,
 * and checks the branches of GlobalClass.dialog_ads_request. The helpers cover the steps these
 * tests repeat: openWordList taps a cover, answer solves or deliberately fails the unlock sum,
 * assertLocked checks that the app flag, both lock buttons and lock-task mode agree, and back
 * sends a back key. Dialog lookup and button presses come from MainScreenTest, and tearDown runs
 * Screens.reset() after each test.
 */
package kuma.LingoCards;

import static kuma.LingoCards.MainScreenTest.dialog;
import static kuma.LingoCards.MainScreenTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import kuma.lingocards.spanishmexican.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionBarBuilder;
import unnamed.BillingService;

/** Lock mode from the word list's and the player's bars, and the ads-request dialog's branches. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    /** The first set's word list, opened from its cover. */
    private static LanguageActivity openWordList(MainAfterActivity main) {
        // The adapter builds a fresh view for position 0 whose image carries the tap handler;
        // Screens.next then picks up the LanguageActivity that the tap started.
        main.coverAdapter.getView(0, null, main.coverFlow).findViewById(R.id.mainimage).performClick();
        return Screens.next(main, LanguageActivity.class);
    }

    /** Answers the math question: "sum" reads it off the dialog, anything else is typed as is. */
    private static void answer(View unlockButton, String typed) {
        unlockButton.performClick();
        Screens.idle();
        // The title is split on spaces and tokens 0 and 2 are added, so a title "3 + 4 = ?" gives
        // 7. The parse runs even when a wrong answer is typed, so a title in any other shape fails
        // every call.
        String[] sum = shadowOf(dialog()).getTitle().toString().split(" ");
        String right = String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[2]));
        ((EditText) shadowOf(dialog()).getView()).setText(typed.equals("sum") ? right : typed);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Lock state shows in four places that must agree: the app-wide flag, the lock and unlock
     * buttons (always opposite in visibility), and lock-task mode.
     */
    private static void assertLocked(Activity screen, ActionBarBuilder bar, boolean locked) {
        assertEquals(locked, ((kuma.LingoCards.Global.GlobalClass) screen.getApplication()).getModeLock());
        assertEquals(locked ? View.INVISIBLE : View.VISIBLE, bar.lockButton.getVisibility());
        assertEquals(locked ? View.VISIBLE : View.INVISIBLE, bar.unlockButton.getVisibility());
        assertEquals(locked, shadowOf(screen).isLockTask());
    }

    /**
     * Sends a back key-down and reports whether the screen started finishing; false means lock
     * mode swallowed the key.
     */
    private static boolean back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return screen.isFinishing();
    }

    @Test
    public void wordListLockModeLeftOnlyByTheRightSum() {
        // With the full version bought, the lock button locks directly; without it, the same
        // button opens the ads dialog, as the last test shows.
        BillingService.setPurchased("full_version", true);
        LanguageActivity words = openWordList(Screens.startMain());
        words.bottomToolbar.lockButton.performClick();
        Screens.idle();
        assertLocked(words, words.bottomToolbar, true);
        assertFalse(back(words));
        // A wrong number and an empty field must both leave the lock in place; only the real sum
        // releases it.
        answer(words.bottomToolbar.unlockButton, "0");
        assertLocked(words, words.bottomToolbar, true);
        answer(words.bottomToolbar.unlockButton, "");
        assertLocked(words, words.bottomToolbar, true);
        answer(words.bottomToolbar.unlockButton, "sum");
        assertLocked(words, words.bottomToolbar, false);
        assertTrue(back(words));
    }

    @Test
    public void playerLockMode() {
        BillingService.setPurchased("full_version", true);
        LanguageActivity words = openWordList(Screens.startMain());
        words.bottomToolbar.basicButton.performClick();
        PlayActivity play = Screens.next(words, PlayActivity.class);
        // In the player the lock-close button locks, and the unlock question hangs on the magic
        // button.
        play.bottomToolbar.lockCloseButton.performClick();
        Screens.idle();
        assertLocked(play, play.bottomToolbar, true);
        answer(play.bottomToolbar.magicButton, "sum");
        assertLocked(play, play.bottomToolbar, false);
    }

    @Test
    public void adsRequestGoesAheadOnlyWhenUnlocked() {
        // Unlocked, the magic button's request (1) opens the chosen set at once, unlocked for now.
        MainAfterActivity main = Screens.startMain();
        // Request 1 is the magic button's; unlocked, it goes straight to the word list with
        // tmpUnlock set.
        main.globalState.dialog_ads_request(main, true, false, 1);
        LanguageActivity words = Screens.next(main, LanguageActivity.class);
        assertTrue(words.tmpUnlock);
        // Locked and connected: the ad never rewards, so neither play-all nor lock mode follows.
        words.bottomToolbar.playAllButton.performClick();
        Screens.idle();
        // The neutral button is the ad offer.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("No ad is available now.", ShadowToast.getTextOfLatestToast());
        words.bottomToolbar.lockButton.performClick();
        Screens.idle();
        press(AlertDialog.BUTTON_NEUTRAL);
        // getNextStartedActivity drains the started-activity queue, so null here means neither the
        // play-all tap nor the lock tap started anything.
        assertNull(shadowOf(words).getNextStartedActivity());
        assertLocked(words, words.bottomToolbar, false);
        // Locked and offline: only the shop is offered.
        MainScreenTest.offline(words);
        words.bottomToolbar.lockButton.performClick();
        Screens.idle();
        // Offline, the ad button is hidden entirely (GONE), not merely disabled.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // Dismissed so the latest dialog does not stay open over the request that follows.
        dialog().dismiss();
        // Unlocked, play-all's request (2) plays all at once.
        words.globalConfig.dialog_ads_request(words, true, false, 2);
        Screens.idle();
        // The started activity carries the request code as its "Action" extra: 2 for play-all.
        assertEquals(2, shadowOf(words).getNextStartedActivity().getIntExtra("Action", 0));
    }
}
