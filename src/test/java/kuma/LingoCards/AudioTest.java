/*
 * Plays the first word set in the player and checks which cards go to text-to-speech and which go
 * to the media player. The helper player() builds the whole path in order: the main screen, then
 * the speech engine, optional helper mode, media info registered for the set's two sound assets,
 * the word list, and a button press into PlayActivity. Along the way it stores the
 * ShadowTextToSpeech in the speech field that each test reads afterwards. HostMediaPlayer stands
 * in for MediaPlayer in every test of the class, and tearDown runs Screens.reset() after each one.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;

import kuma.LingoCards.Global.AllFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** Cards are spoken in the source language, or played from their sound asset when they have one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTest.HostMediaPlayer.class)
public class AudioTest {
    /** The host's player lacks the native playback parameters; a device gives the defaults. */
    @Implements(MediaPlayer.class)
    public static class HostMediaPlayer extends ShadowMediaPlayer {
        /**
         * Returning a new PlaybackParams instead of calling through lets player code that reads
         * the playback parameters run on the host; the object carries whatever its constructor
         * sets.
         */
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams();
        }
    }

    /**
     * Assigned on each player() call and null until then, so a test must call player() before
     * reading it.
     */
    private ShadowTextToSpeech speech;

    @After
    public void tearDown() {
        Screens.reset();
    }

    /**
     * The first word set (greetings) in the player, opened from its word list by this button.
     * The engine speaks Spanish (Mexico) and reports its start as it does once bound; the two
     * sound assets (card 2, "Hola", and the last, "Mucho gusto.") are known to the host's media
     * player as 300 ms sounds (the host names a descriptor's data source after the descriptor
     * object: here after its offset).
     */
    private PlayActivity player(boolean playAll, boolean helper) throws Exception {
        MainAfterActivity main = Screens.startMain();
        speech = Screens.startSpeech();
        if (helper) Screens.enterHelperMode(main);
        // The transform has to be installed before toDataSource is called below, so that the keys
        // registered here are built the same way as those the player builds when it opens the same
        // descriptors. Because the key comes from the offset alone, two assets at different
        // offsets get different keys.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        for (String uid : new String[] {"2", "8"}) {
            // The asset name is the md5 of the language/set/uid path, and the file sits in a
            // folder named after the hash's first character: a hash starting with 'a' is opened as
            // 'a/<hash>'.
            String sound = AllFunction.md5("SpanishMexican/greetings/" + uid + ".mp3");
            AssetFileDescriptor afd = main.getAssets().openFd(sound.charAt(0) + "/" + sound);
            // MediaInfo(300, 0) is a 300 ms duration with no preparation delay, so playback both
            // starts and completes quickly under the shadow player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength()), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        LanguageActivity words = Screens.openWordSet(main, 0);
        (playAll ? words.bottomToolbar.playAllButton : words.bottomToolbar.basicButton).performClick();
        PlayActivity player = Screens.next(words, PlayActivity.class);
        // Only the last spoken text is cleared. getSpokenTextList still holds everything said
        // before, which is why the play-all test's list opens with the set's name as spoken on the
        // main screen.
        speech.clearLastSpokenText();
        return player;
    }

    @Test
    public void aCardIsSpokenUnlessItHasASound() throws Exception {
        PlayActivity player = player(false, false);
        player.pageViews.get(0).performClick();
        Screens.idle();
        assertEquals("Saludos", speech.getLastSpokenText());

        speech.clearLastSpokenText();
        // Page 1 holds uid 2, one of the two registered sounds, so the tap goes to the media
        // player and nothing reaches speech.
        player.viewPager.setCurrentItem(1);
        player.pageViews.get(1).performClick();
        Screens.await(() -> player.mediaPlayer.isPlaying());
        assertEquals(null, speech.getLastSpokenText());

        // The instance is held before the pause so the check looks at the player that was playing,
        // whatever the field holds after resume; END is the state a released player reaches.
        MediaPlayer playing = player.mediaPlayer;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(player);
        instrumentation.callActivityOnResume(player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    /**
     * In helper mode (all cards open), where the player's bottom bar is the record bar. The last
     * card plays its sound; play-all then ends: the mode buttons come back, and speech no longer
     * moves on.
     */
    @Test
    public void playAllGoesCardByCardAndStopsAtTheLast() throws Exception {
        PlayActivity player = player(true, true);
        // The sentence button showing again is the sign that play-all has finished.
        Screens.await(() -> player.bottomToolbar.sentenceButton.getVisibility() == View.VISIBLE);
        // The set's name spoken on the main screen, then each card but the two with a sound.
        assertEquals(Arrays.asList("Saludos", "Saludos", "Buenos días", "Buenas tardes", "Buenas noches",
                "Adiós", "¿Cómo estás?"), speech.getSpokenTextList());
        // The last card, uid 8, played its 300 ms sound through to completion, and the pager
        // stopped on page 7, the last of eight cards.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player.mediaPlayer).getState());
        assertEquals(7, player.viewPager.getCurrentItem());

        player.viewPager.setCurrentItem(6);
        player.pageViews.get(6).performClick();
        // If play-all were still running, 1.5 s after the tap it would have moved past page 6 and
        // spoken the next card.
        long later = System.currentTimeMillis() + 1500;   // longer than the pause between cards
        Screens.await(() -> System.currentTimeMillis() > later);
        assertEquals("¿Cómo estás?", speech.getLastSpokenText());
        assertEquals(6, player.viewPager.getCurrentItem());
    }
}
