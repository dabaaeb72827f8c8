/*
 * Checks the cover flow's layout, where each item of the left and right sliding menus leads, the
 * row of language symbols, the tutorial, and when the rating prompt appears. Targets are checked
 * through the intent each tap queues: opened() clicks an item and pops the next started activity.
 * install() registers another language's app with a launcher screen, and assertLaunched() checks
 * that such an app was started in place of its store page. tearDown runs Screens.reset() after
 * each test.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import kuma.lingocards.spanishmexican.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.LanguageMenuAdapter;
import unnamed.ScoreTracker;
import unnamed.TutorialPagerAdapter;

/** The main screen's menus, its row of other languages, the tutorial and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * The store-page prefix that every store link is compared against, with a package name
     * appended.
     */
    static final String STORE = "market://details?id=";

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void coverFlowHasRoomForTheCentreCoverWithItsWords() {
        MainAfterActivity main = Screens.startMain();
        View screen = main.getWindow().getDecorView();
        // Robolectric does not lay out the window itself, so the decor view is measured exactly at
        // display size and laid out to give the cover flow a real height.
        screen.measure(exactly(screen.getResources().getDisplayMetrics().widthPixels), exactly(screen.getResources().getDisplayMetrics().heightPixels));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        // The centre cover is drawn 1.2 times its size; its words sit at its top and bottom edges.
        assertTrue(main.coverFlow.getHeight() >= main.coverFlow.getCoverHeight() * 1.2f);
    }

    @Test
    public void leftMenuItemsOpenTheirTargets() {
        MainAfterActivity main = Screens.startMain();
        main.topToolbar.leftFirstButton.performClick();
        assertTrue(main.slidingMenu.isMenuShowing());
        // Walking up from a view inside the left menu to the sliding menu's direct child yields
        // the left pane, so the lookups below cannot hit views with the same ids in the right
        // pane.
        View left = main.selectedLanguageImage;
        while (left.getParent() != main.slidingMenu) left = (View) left.getParent();

        left.findViewById(R.id.sliding_title).performClick();
        // The dialog shown must be the activity's own aboutDialog, not a new one.
        assertSame(main.aboutDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.aboutDialog.isShowing());

        assertEquals(STORE + main.getPackageName(), opened(main, left, R.id.image_star).getDataString());

        left.findViewById(R.id.image_shop).performClick();
        assertEquals("Full version: every card, no ads.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Intent share = opened(main, left, R.id.image_comment);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with this app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + main.getPackageName()));

        assertEquals(TutorialActivity.class.getName(), opened(main, left, R.id.image_question).getComponent().getClassName());

        Intent facebook = opened(main, left, R.id.image_facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("www.facebook.com", facebook.getData().getHost());
        Intent privacy = opened(main, left, R.id.privacyPolicy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme of the privacy link is checked.
        assertTrue(privacy.getDataString().startsWith("https://"));

        assertTrue(((TextView) left.findViewById(R.id.versionInfo)).getText().toString().contains("v2.8.2"));
    }

    @Test
    public void rightMenuOpensOtherLanguagesAppsOrTheirStorePages() throws Exception {
        // Registered before the main screen starts so the language menu finds the French app
        // already installed.
        install("kuma.lingocards.french");
        MainAfterActivity main = Screens.startMain();
        main.topToolbar.rightFirstButton.performClick();
        ListView list = main.findViewById(R.id.sliding_listview);

        row(list, "es-MX").performClick();
        Screens.idle();
        // The row for this app's own language only closes the menu and starts nothing.
        assertFalse("this app's own row closes the menu", main.slidingMenu.isMenuShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        row(list, "de").performClick();
        // Languages not installed open their store page; the package ids are written out in full
        // because they do not share one casing.
        assertEquals(STORE + "kuma.lingocards.german", shadowOf(main).getNextStartedActivity().getDataString());
        row(list, "ja").performClick();
        assertEquals(STORE + "kuma.LingoCards.Japanese", shadowOf(main).getNextStartedActivity().getDataString());

        row(list, "fr").performClick();
        // An installed language is launched instead, and this screen finishes.
        assertLaunched(main, "kuma.lingocards.french");
    }

    @Test
    public void symbolRowOpensOtherLanguagesAppsOrTheirStorePages() throws Exception {
        install("kuma.lingocards.portuguese");
        MainAfterActivity main = Screens.startMain();

        main.findViewById(R.id.symbol_es).performClick();
        // The Spanish symbol leads to a different package from this Mexican-Spanish app, so it
        // opens that app's store page.
        assertEquals(STORE + "kuma.lingocards.spanish", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.symbol_ja).performClick();
        assertEquals(STORE + "kuma.LingoCards.Japanese", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.symbol_pt).performClick();
        assertLaunched(main, "kuma.lingocards.portuguese");
    }

    @Test
    public void tutorialHasThreePagesAndATapOrBackClosesIt() {
        TutorialActivity tutorial = Screens.launch(TutorialActivity.class, new Intent());
        ViewPager pager = tutorial.findViewById(R.id.tutorial_viewpager);
        TutorialPagerAdapter pages = (TutorialPagerAdapter) pager.getAdapter();
        // The tutorial has three pages; tapping the last page's image closes it, and so does a
        // back key on a fresh launch.
        assertEquals(3, pages.getCount());
        pager.setCurrentItem(2);
        Screens.idle();
        pages.views.get(2).findViewById(R.id.tutorial_image).performClick();
        assertTrue(tutorial.isFinishing());

        tutorial = Screens.launch(TutorialActivity.class, new Intent());
        tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void ratingIsAskedEveryTenthLaunchOnlyOfAnAdvancedLearnerUntilRated() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences rater = app.getSharedPreferences(app.getPackageName() + ".appirater", 0);
        // The test relies on each start adding one to launch_count: 9 becomes 10 here, a tenth
        // launch, yet nothing is asked because the score is that of a new learner.
        rater.edit().putInt("launch_count", 9).commit();
        MainAfterActivity main = Screens.startMain();
        assertNull("a fresh learner is not asked", ShadowAlertDialog.getLatestAlertDialog());
        // The social link shows while the rating prompt does not, and the rating text shows once
        // it does.
        assertEquals(View.VISIBLE, main.facebookImage.getVisibility());

        // The score the app saves and restores: past level 10, more than 100 points in the level.
        ScoreTracker.restore(105, 600, 11f);
        // The count goes 18 to 19 (not asked) and then 19 to 20, which asks because the learner is
        // now advanced.
        rater.edit().putInt("launch_count", 18).commit();
        Screens.startMain();
        assertNull("only every tenth launch asks", ShadowAlertDialog.getLatestAlertDialog());
        main = Screens.startMain();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertEquals(View.VISIBLE, main.ratingText.getVisibility());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Accepting opens this app's store page.
        assertEquals(STORE + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        rater.edit().putInt("launch_count", 29).commit();
        Screens.startMain();
        // At 29 to 30 the latest dialog is still the earlier one, so rating stopped the prompt for
        // good.
        assertSame("rated: not asked again", ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    static int exactly(int size) {
        // An EXACTLY spec forces the view to exactly this many pixels.
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** An installed app of another language, with its launcher screen. */
    static void install(String packageName) throws Exception {
        // The launcher activity is registered with a MAIN/LAUNCHER filter so package-manager
        // queries for the package's launcher screen find it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    static void assertLaunched(Activity from, String packageName) {
        // Launching another language's app passes Launch_Already as true, and this screen
        // finishes.
        Intent launch = shadowOf(from).getNextStartedActivity();
        assertEquals(packageName, launch.getComponent().getPackageName());
        assertTrue(launch.getBooleanExtra("Launch_Already", false));
        assertTrue(from.isFinishing());
    }

    static Intent opened(Activity main, View menu, int id) {
        menu.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what the
        // latest tap started, or null.
        return shadowOf(main).getNextStartedActivity();
    }

    static View row(ListView list, String code) {
        LanguageMenuAdapter adapter = (LanguageMenuAdapter) list.getAdapter();
        // The loop counts with the adapter but reads visibleItems, so it assumes the two line up
        // one to one.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.visibleItems.get(i).getValue("code").equals(code)) return adapter.getView(i, null, list);
        // Fails the test when no row has that language code.
        throw new AssertionError("no row " + code);
    }
}
