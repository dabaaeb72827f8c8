/*
 * Exercises the main screen's bottom and top bars, its left menu's mail item, the website toggle
 * and the cover taps, along with the GlobalClass dialogs they open. The static helpers dialog(),
 * press() and offline() are also used by DialogsTest. press() always acts on the most recently
 * shown dialog, so each step has to open its dialog before pressing. Buttons that start other
 * screens are checked through the started-activity queue rather than by launching anything.
 * tearDown runs Screens.reset() after each test.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import kuma.lingocards.spanishmexican.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppRecord;
import unnamed.BillingService;
import unnamed.ScoreTracker;

/** The main screen's bars, menus and covers, and the GlobalClass dialogs they open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    /**
     * The latest AlertDialog shown anywhere in the process, not only on one screen.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling runs whatever the click posted, so the caller sees its effects at once.
        Screens.idle();
    }

    /**
     * Both mobile and Wi-Fi are marked DISCONNECTED, so a check against either network type
     * reports no connection.
     */
    static void offline(Context context) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private static String firstKey(MainAfterActivity main) {
        // The first cover's "key" field shows which list of sets is loaded.
        return ((AppRecord) main.coverAdapter.getItem(0)).getField("key");
    }

    @Test
    public void bottomBarSwitchesModes() {
        MainAfterActivity main = Screens.startMain();
        // This mode loads three sets starting with "airport" and hides the top bar's progress and
        // info text.
        main.bottomToolbar.rightSecondButton.performClick();
        Screens.idle();
        assertEquals("airport", firstKey(main));
        assertEquals(3, main.coverAdapter.getCount());
        assertEquals(View.INVISIBLE, main.topToolbar.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, main.topToolbar.infoText.getVisibility());
        main.bottomToolbar.basicButton.performClick();
        Screens.idle();
        assertEquals("days", firstKey(main));
        // Back in the default mode the eight sets start with "greetings", and progress and info
        // show again.
        main.bottomToolbar.leftFirstButton.performClick();
        Screens.idle();
        assertEquals("greetings", firstKey(main));
        assertEquals(8, main.coverAdapter.getCount());
        assertEquals(View.VISIBLE, main.topToolbar.progressBar.getVisibility());
        assertEquals(View.VISIBLE, main.topToolbar.infoText.getVisibility());
    }

    @Test
    public void unlockedMagicButtonOpensARandomOpenSet() {
        BillingService.setPurchased("full_version", true);
        // With the full version bought and this score, the magic button skips the ads dialog and
        // opens a set at once.
        ScoreTracker.restore(0, 0, 3f);   // the top level: every set up to the gap is open
        MainAfterActivity main = Screens.startMain();
        main.bottomToolbar.magicButton.performClick();
        Screens.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getExtras().getBoolean("TmpUnlock"));
        // The pick may be any of these six keys, so only membership is asserted.
        assertTrue(java.util.Arrays.asList("greetings", "numbers", "food", "family", "colors", "weather")
                .contains(intent.getStringExtra("Language")));
    }

    @Test
    public void lockedMagicButtonOffersAdAndShopThatNeverUnlock() {
        MainAfterActivity main = Screens.startMain();
        main.bottomToolbar.magicButton.performClick();
        Screens.idle();
        press(AlertDialog.BUTTON_NEUTRAL);   // watch an ad: none loads
        assertEquals("No ad is available now.", ShadowToast.getTextOfLatestToast());
        main.bottomToolbar.magicButton.performClick();
        Screens.idle();
        press(AlertDialog.BUTTON_POSITIVE);  // the full version: the shop
        press(AlertDialog.BUTTON_POSITIVE);  // buy: the store answers unpaid
        // Neither the ad nor the purchase unlocked anything, so no screen was started either.
        assertFalse(main.globalState.getFullVersion());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lockedSetTapOffersOptionsInGameModeAndShopElsewhere() {
        MainAfterActivity main = Screens.startMain();
        // Cover 2 is locked in the default mode, so the tap opens a dialog that offers an ad while
        // connected, and it records position 2 as selected.
        main.coverAdapter.getView(2, null, main.coverFlow).findViewById(R.id.mainimage).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());   // an ad, as connected
        assertEquals(2, main.selectedPosition);
        // Dismissed so the tap in the other mode is checked against its own dialog.
        dialog().dismiss();
        // In the other mode the same locked tap shows only the shop's message, and confirming it
        // buys nothing.
        main.bottomToolbar.rightSecondButton.performClick();
        Screens.idle();
        main.coverAdapter.getView(2, null, main.coverFlow).findViewById(R.id.mainimage).performClick();
        Screens.idle();
        assertEquals("Full version: every card, no ads.", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(main.globalState.getFullVersion());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leftMenuMailOpensChooser() {
        MainAfterActivity main = Screens.startMain();
        main.topToolbar.leftFirstButton.performClick();
        main.findViewById(R.id.image_mail).performClick();
        Screens.idle();
        // The dialog must be confirmed before the chooser opens.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // message/rfc822 limits the chooser to mail apps.
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void videoDialogFollowsConnection() {
        MainAfterActivity main = Screens.startMain();
        // While connected, confirming the video dialog opens a VIEW intent.
        main.topToolbar.rightSecondButton.performClick();
        Screens.idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        offline(main);
        main.topToolbar.rightSecondButton.performClick();
        Screens.idle();
        // Offline, the same button shows the internet-required message instead, and OK starts
        // nothing.
        assertEquals(main.getString(R.string.NSLS_INTERNET_IS_REQUIRED), shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void websiteToggleAndBackHidesItFirst() {
        MainAfterActivity main = Screens.startMain();
        // Each press toggles the web view between visible and invisible.
        main.bottomToolbar.rightFirstButton.performClick();
        assertEquals(View.VISIBLE, main.mainWebView.getVisibility());
        main.bottomToolbar.rightFirstButton.performClick();
        assertEquals(View.INVISIBLE, main.mainWebView.getVisibility());
        main.bottomToolbar.rightFirstButton.performClick();
        // While the web view shows, back only hides it; the next back finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, main.mainWebView.getVisibility());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
