package unnamed;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/** Records the microphone into dir/fileName (MPEG-4 AAC, at most 10 s) and plays it back. */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";
    private final String dir;
    private String fileName;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private boolean finished = false;

    public VoiceRecorder(String dir) {
        this.dir = dir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** null until a file name is set, so a report sent before any recording carries no file. */
    public String getFilePath() {
        return fileName == null ? null : new File(dir, fileName).getPath();
    }

    /** true starts a new recording; false stops the current one and releases the recorder. */
    public void record(boolean start) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any audio arrived: the file holds no recording.
                Log.w(TAG, "stop", e);
            }
            recorder.release();
            recorder = null;
        }
        if (!start)
            return;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(getFilePath());
        // The same 10 s as PronunciationPlayer's record timer, after which a release does nothing.
        recorder.setMaxDuration(10000);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mr == recorder)
                    record(false);
            }
        });
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "record", e);
            recorder.release();
            recorder = null;
        }
    }

    /** true plays the recording from the start; false stops playback. */
    public void play(boolean start) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (!start)
            return;
        finished = false;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished = true;
            }
        });
        try {
            player.setDataSource(getFilePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Nothing recorded yet, or a file the player cannot read.
            Log.e(TAG, "play", e);
            player.release();
            player = null;
            finished = true;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isFinished() {
        return finished;
    }
}
