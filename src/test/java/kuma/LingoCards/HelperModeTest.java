/*
 * Drives helper mode's record bar in the player against a ReportServer. HostRecorder stands in for
 * the microphone by writing VOICE into the output file whenever a recording stops, so the upload
 * can be compared byte for byte. The first test holds the play button to record, plays the take
 * back, then sends a report and a feedback text. The second test sends a report with no recording.
 * Each test starts the server on the same fixed port and stops it in finally, so a failed
 * assertion does not keep the next test from starting one.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import reportserver.ReportServer;
import unnamed.ActionBarBuilder;

/** Helper mode's record bar in the player: record, play back, report, feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelperModeTest.HostRecorder.class)
public class HelperModeTest {
    /**
     * The exact content of every stopped recording; the report's uploaded file must equal it.
     */
    static final byte[] VOICE = "recorded voice".getBytes(StandardCharsets.UTF_8);

    /** The host has no microphone: what a recording holds once it stops. */
    @Implements(MediaRecorder.class)
    public static class HostRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // The state is read before super.stop() changes it, so only a recorder that was really
            // recording writes the file; stopping an idle recorder leaves no file behind.
            boolean recording = getState() == STATE_RECORDING;
            super.stop();
            try {
                if (recording) Files.write(Paths.get(getOutputPath()), VOICE);
            } catch (IOException e) {
                // Wrapped because the overridden stop() declares no checked exception.
                throw new UncheckedIOException(e);
            }
        }
    }

    @After
    public void tearDown() {
        Screens.reset();
    }

    /**
     * Down time, event time and position are all 0; idling afterwards lets the bar's press or
     * release handlers run before the test checks anything.
     */
    private static void touch(ActionBarBuilder bar, int action) {
        bar.playButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        Screens.idle();
    }

    @Test
    public void recordsPlaysBackAndSendsReportAndFeedback() throws Exception {
        ReportServer server = ReportServer.start(8377);
        try {
            // Granted so the bar can record; the second test skips this and expects no file in its
            // report.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            MainAfterActivity main = Screens.startMain();
            Screens.enterHelperMode(main);
            LanguageActivity words = Screens.openWordSet(main, 0);
            words.bottomToolbar.basicButton.performClick();
            PlayActivity player = Screens.next(words, PlayActivity.class);
            ActionBarBuilder bar = player.bottomToolbar;

            // Held for 3 s of the 10 the bar counts down from.
            touch(bar, MotionEvent.ACTION_DOWN);
            // idleFor moves the main looper's clock 3 s, running the countdown's ticks as if that
            // time had passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("00:03", bar.infoText.getText().toString());
            // The bar counts down from 10, so after 3 s the progress is 10 - 3 = 7.
            assertEquals(7, bar.progressBar.getProgress());
            touch(bar, MotionEvent.ACTION_UP);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two more seconds after release still show 00:03: the counter stopped with the
            // recording.
            assertEquals("00:03", bar.infoText.getText().toString());

            String recording = player.recorder.getFilePath();
            // Without media info for the recording's path the shadow player cannot prepare it;
            // 3000 ms matches the 3 s held.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(3000, 0));
            bar.actionButton.performClick();
            Screens.idle();
            assertTrue(player.recorder.isPlaying());

            // The back button sends the report, as the second test confirms with no recording at
            // all.
            bar.backButton.performClick();
            bar.feedbackButton.performClick();
            player.feedbackInput.setText("Say it slower");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The report and the feedback go out separately and may arrive in either order, hence
            // the wait for both.
            Screens.await(() -> server.received().size() == 2);

            List<ReportServer.Submission> sent = server.received();
            // The order is not fixed, so each submission is picked by its path.
            ReportServer.Submission report = sent.get(sent.get(0).path.equals("report") ? 0 : 1);
            ReportServer.Submission feedback = sent.get(sent.get(0).path.equals("report") ? 1 : 0);
            // uid 1 is the card the player opens on, the set's first.
            assertEquals("1", report.fields.get("uid"));
            assertEquals("greetings", report.fields.get("category"));
            assertEquals("Saludos", report.fields.get("es-MX"));
            assertArrayEquals(VOICE, report.file);
            assertEquals("feedback", feedback.path);
            assertEquals("1", feedback.fields.get("uid"));
            assertEquals("Say it slower", feedback.fields.get("text"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void reportBeforeAnyRecordingSendsTheCardAlone() throws Exception {
        ReportServer server = ReportServer.start(8377);
        try {
            MainAfterActivity main = Screens.startMain();
            Screens.enterHelperMode(main);
            LanguageActivity words = Screens.openWordSet(main, 0);
            words.bottomToolbar.basicButton.performClick();
            PlayActivity player = Screens.next(words, PlayActivity.class);

            player.bottomToolbar.backButton.performClick();
            Screens.await(() -> server.received().size() == 1);

            ReportServer.Submission report = server.received().get(0);
            assertEquals("report", report.path);
            assertEquals("Saludos", report.fields.get("es-MX"));
            // Nothing was recorded, so the report carries the card's fields with no file attached.
            assertNull(report.file);
        } finally {
            server.stop();
        }
    }
}
