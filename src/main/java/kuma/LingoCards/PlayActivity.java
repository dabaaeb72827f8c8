/*
 * Runs the card-study screen: it reads a serialized card list and launch options from the intent,
 * decides how many cards are visible from access, unlock and level state, inflates one page per
 * visible card and plays each card's bundled audio or, when no file opens, text-to-speech. Two
 * SafeHandler objects carry events in: messageHandler takes play, level-up and timer messages from
 * the pager adapter, ScoreTracker and PronunciationPlayer, while finishHandler, registered with
 * globalClass on resume, takes unlock, play-all, lock-task and email requests. Play-all posts a
 * runnable to a background HandlerThread that hops back to the UI thread, and each finished clip
 * or utterance advances the pager and queues the next card after a short pause. A helper mode
 * swaps the bottom bar for record, playback, report and feedback controls, and score and level are
 * saved to preferences on pause, resume and destroy.
 */
package kuma.LingoCards;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

import unnamed.AdBannerView;
import unnamed.AdRequest;
import unnamed.AdSizes;
import unnamed.BaseActivity;
import unnamed.Card;
import unnamed.CardPagerAdapter;
import unnamed.FeedbackSender;
import unnamed.Logger;
import unnamed.PermissionHelper;
import unnamed.ScoreTracker;
import unnamed.PronunciationPlayer;
import unnamed.PurchaseCheck;
import unnamed.RemoteApi;
import unnamed.ReportSender;
import unnamed.ActionBarBuilder;
import unnamed.SafeHandler;
import unnamed.VoiceRecorder;

public class PlayActivity extends BaseActivity implements TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Name of the private preferences file that Saved writes score, total score, key count and
     * level into.
     */
    public static String PREFS_NAME = "Score";

    /**
     * Static, so the pager adapter, ScoreTracker and PronunciationPlayer all reach whichever
     * instance last ran handlerSetup.
     */
    public static Handler messageHandler;

    public ViewPager viewPager = null;
    public CardPagerAdapter pagerAdapter;
    public AdBannerView adBannerView;
    /**
     * One inflated page per visible card, built in pagerAdapterCreation; index i here matches
     * index i of visibleCards, which playSingle relies on.
     */
    public List<View> pageViews;
    /**
     * visibleCards is either cards itself or a leading subList of it, so it is a view over the
     * same list rather than a separate selection.
     */
    public List<Card> cards, visibleCards;
    /**
     * Per-card levels from AllFunction.AllLevel, passed to displayCal to work out how many cards a
     * level unlocks.
     */
    public List <Float> levels;
    public TextView wordView;
    public ActionBarBuilder toolbar, bottomToolbar;
    public AssetManager am;
    public Resources res;
    /**
     * Filled by the card-type scan in onCreate and handed to every CardPagerAdapter; both are also
     * recorded in the error maps.
     */
    public String type, category;
    public PlayActivity activity;
    public GlobalClass globalClass;
    public MediaPlayer mediaPlayer = null;
    public HandlerThread audioThread;
    public Handler audioHandler;
    public Runnable playAllRunnable;
    public Thread refreshThread;
    /**
     * finishHandler is handed to globalClass in onResume; lockHandler only drives lockTicker.
     */
    public Handler finishHandler, lockHandler;
    /**
     * autoAdvance decides, when a clip or utterance finishes during play-all, whether the pager
     * moves to the next page; wordMode selects the word layout of the pages and the adapter's
     * card-index mapping.
     */
    public boolean autoAdvance, wordMode;
    /**
     * visibleCount is the size of visibleCards and bounds play-all; position holds the page of the
     * last played card for the level-up replay.
     */
    public int visibleCount = 0, position;
    public double level;  //Level for controlling get cards
    public boolean tmpUnlock, permissionGranted;
    /**
     * Requested with code 200 in helper mode; onRequestPermissionsResult closes the screen unless
     * the first result is granted.
     */
    public String[] permissions = {Manifest.permission.RECORD_AUDIO};
    public VoiceRecorder recorder;
    public RemoteApi remoteApi;
    public ReportSender reportSender;
    public FeedbackSender feedbackSender;
    public PronunciationPlayer pronunciationPlayer;
    public EditText feedbackInput;

    /**
     * Polls every 500 ms while lock mode may change: when locked it shows the magic button and
     * hides the lock/close button, otherwise the reverse, and it re-evaluates the ad banner each
     * tick. Started by onResume and finishHandler case 6, stopped by onPause and case 7.
     */
    public Runnable lockTicker = new Runnable() {
        @Override
        public void run() {
            if (globalClass.getModeLock()) {
                bottomToolbar.lockCloseButton.setVisibility(View.INVISIBLE);
                bottomToolbar.magicButton.setVisibility(View.VISIBLE);
            } else {
                bottomToolbar.magicButton.setVisibility(View.INVISIBLE);
                bottomToolbar.lockCloseButton.setVisibility(View.VISIBLE);
            }
            controlAdView();
            // Reposting itself is what keeps the ticker alive; removeCallbacks on lockHandler is
            // the only way it stops.
            lockHandler.postDelayed(this, 500);
        }
    };

    /**
     * Sets play-all to advance by default, starts in sentence mode with no temporary unlock or
     * granted permission, and creates lockHandler on the constructing thread's looper.
     */
    public PlayActivity () {
        mediaPlayer = null;
        autoAdvance = true;
        visibleCount = 0;
        wordMode = false;
        position = 0;
        level = 0.0;
        tmpUnlock = false;
        permissionGranted = false;
        lockHandler = new Handler();
    }

    /**
     * Copies the in-memory score, total score, key count and level into the preferences file;
     * commit writes synchronously, so the values are on disk before the lifecycle callback that
     * calls this returns.
     */
    public void Saved() {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt("score", ScoreTracker.getScore());
        editor.putInt("total_score", ScoreTracker.getTotalScore());
        editor.putInt("key", globalClass.keyCount);
        editor.putFloat("level", ScoreTracker.getLevel());
        editor.commit();
    }

    /**
     * Builds the top bar and one of two bottom bars: helper mode gets recording and reporting
     * controls, normal mode gets sentence/word switching, play-all and lock controls, whose
     * behaviour depends on PurchaseCheck.canPlayAll.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void createToolbar () {
        toolbar = new ActionBarBuilder(activity, 3, globalClass);
        toolbar.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In lock mode the back button is ignored unless helper mode is on.
                if (globalClass.getHelper() || !globalClass.getModeLock()) {
                    generalBack();
                }
            }
        });

        // Progress bar and level text appear only for content mode 1, the same mode in which
        // addScore counts points.
        if (globalClass.getModeContent() == 1) {
            toolbar.progressBar.setVisibility(View.VISIBLE);
            toolbar.infoText.setVisibility(View.VISIBLE);
        } else {
            toolbar.progressBar.setVisibility(View.INVISIBLE);
            toolbar.infoText.setVisibility(View.INVISIBLE);
        }

        toolbar.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The video dialog is offered only outside lock mode, with the current
                // connectivity passed along.
                if (!globalClass.getModeLock())
                    globalClass.dialog_video(activity, AllFunction.isConnectedtoInternet(activity));
            }
        });

        // Helper-mode bottom bar. The objects it uses (reportSender, feedbackSender) were created
        // in onCreate before this method runs.
        if (globalClass.getHelper()) {
            bottomToolbar = new ActionBarBuilder(activity, 6, globalClass, R.id.toolbar_bottom);
            PermissionHelper.requestPermissions(this, permissions, 200);
            // Recordings go to the app's external cache directory; the play button records into
            // tmp.m4a there.
            recorder = new VoiceRecorder(getExternalCacheDir().getAbsolutePath());
            // PronunciationPlayer receives messageHandler, whose case 4 updates the bottom
            // progress bar and stops its timer.
            pronunciationPlayer = new PronunciationPlayer(messageHandler);
            // Press-and-hold recording: pressing starts the timer, a 100 ms vibration and
            // recording, and fills the bottom bar to 10 of 10; releasing stops recording only if
            // the timer is still running.
            bottomToolbar.playButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!recorder.isPlaying()) {
                            pronunciationPlayer.startRecordTimer();
                            Vibrator v = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(100);
                            recorder.setFileName("tmp.m4a");
                            recorder.record(true);
                            bottomToolbar.progressBar.setMax(10);
                            bottomToolbar.progressBar.setProgress(10);
                        }
                        // Returning true on ACTION_DOWN is what makes Android deliver the matching
                        // ACTION_UP to this listener.
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (!recorder.isPlaying() && pronunciationPlayer.isRunning()) {
                            pronunciationPlayer.stopRecordTimer();
                            recorder.record(false);
                        }
                        return true;
                    }
                    return false;
                }
            });

            bottomToolbar.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays back the recording when the last playback finished or nothing is
                    // playing, and starts the matching play timer.
                    if (recorder.isFinished() || !recorder.isPlaying()) {
                        recorder.play(true);
                        pronunciationPlayer.startPlayTimer();
                    }
                }
            });

            bottomToolbar.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the card on the current page together with the language code,
                    // account email and recorded file path.
                    Card c = visibleCards.get(viewPager.getCurrentItem());
                    reportSender.send(c, GlobalClass.languageCode, globalClass.getEmail(), recorder.getFilePath());
                }
            });

            bottomToolbar.feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedback();
                }
            });

        } else {
            // Normal bottom bar. The brighter alpha, 0.75, marks the active mode and 0.5 the
            // inactive one; setToolbar keeps the same pairing.
            bottomToolbar = new ActionBarBuilder(activity, 7, globalClass, R.id.toolbar_bottom);
            bottomToolbar.backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    generalBack();
                }
            });

            if (wordMode) {
                bottomToolbar.sentenceButton.setAlpha(0.5f);
                bottomToolbar.actionButton.setAlpha(0.75f);
            } else {
                bottomToolbar.sentenceButton.setAlpha(0.75f);
                bottomToolbar.actionButton.setAlpha(0.5f);
            }

            bottomToolbar.sentenceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Switching modes rebuilds the pager from page 0, so any current page position
                    // is lost.
                    wordMode = false;
                    viewpager_refresh();
                    setToolbar(1);
                }
            });

            bottomToolbar.actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    wordMode = true;
                    viewpager_refresh();
                    // setToolbar has no case 3, so this falls into its default branch just like
                    // case 1.
                    setToolbar(3);
                }
            });

            // With play-all allowed, the play button starts play-all from the first page and the
            // lock/close button opens the ads dialog with its second argument true.
            if (PurchaseCheck.canPlayAll(globalClass)) {
                bottomToolbar.playButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        playAll(true);
                    }
                });

                bottomToolbar.lockCloseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        globalClass.dialog_ads_request(activity, true, true, 4);
                    }
                });
            } else {
                // Without play-all, the play, lock/close and magic buttons are dimmed to 0.25;
                // play and lock/close open the ads dialog instead, play only outside lock mode.
                bottomToolbar.playButton.setAlpha(0.25f);
                bottomToolbar.playButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!globalClass.getModeLock())
                            globalClass.dialog_ads_request(activity, false, AllFunction.isConnectedtoInternet(activity), 2);
                    }
                });

                bottomToolbar.lockCloseButton.setAlpha(0.25f);
                bottomToolbar.lockCloseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        globalClass.dialog_ads_request(activity, false, AllFunction.isConnectedtoInternet(activity), 4);
                    }
                });

                bottomToolbar.magicButton.setAlpha(0.25f);
            }

            // The magic button opens the math question dialog in both access cases.
            bottomToolbar.magicButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    globalClass.dialog_math_question(activity);
                }
            });
        }
    }

    /**
     * Builds messageHandler, which the pager adapter, ScoreTracker and PronunciationPlayer use
     * to reach this screen. It also starts the background thread that queues play-all steps.
     */
    @SuppressLint("HandlerLeak")
    public void handlerSetup() {
        //Setup Message Flow
        messageHandler = new SafeHandler(this) {
            // Handles: 1 plays the card at the bundle's position with scoring; 2 shows the
            // level-up message, refreshes progress, recomputes visible cards for users without
            // full version, sign-in, helper or temporary unlock, and replays the stored position;
            // 3 updates the top timer text and bar; 4 updates the bottom timer and stops it when
            // asked.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle msgBundle = msg.getData();

                switch (msg.what) {
                    case 1:
                        // Stored in the field so that a later case 2 replays this same card after
                        // a level-up.
                        position = msg.getData().getInt("position");
                        // Any playback exception is swallowed here; it is only reported through
                        // sendDebugLog, and only when a network connection exists.
                        try {
                            playSingle(position, true);
                        } catch (Exception e) {
                            if (AllFunction.isConnectedtoInternet(activity)) {
                                Map<String, Object> errorMap = new HashMap<>();
                                errorMap.put("function", "playSingle");
                                errorMap.put("position", position);
                                errorMap.put("category", category);
                                errorMap.put("type", type);
                                errorMap.put("line", 411);
                                errorMap.put("mode", globalClass.getModeContent());
                                errorMap.put("level", ScoreTracker.getLevelNumber());
                                errorMap.put("XP", ScoreTracker.getTotalScore());
                                errorMap.put("appVersion", "2.8.2");
                                globalClass.sendDebugLog(PlayActivity.class.getSimpleName(), e.toString(), errorMap);
                            }
                        }
                        break;
                    case 2:
                        AllFunction.levelUpMsg(activity, globalClass.getAdNotShow(), globalClass.getModeLock());
                        toolbar.progressBar.setProgress(ScoreTracker.getScore());
                        toolbar.infoText.setText(globalClass.levelBuild());
                        if (!globalClass.getFullVersion() && !globalClass.getSignIn() && !globalClass.getHelper()) {
                            if (!tmpUnlock) {
                                // displayCal gives the count unlocked at the current level; since
                                // visibleCards is a prefix of cards, e.g. 12 of 40, pages 0 to 11
                                // remain and are rebuilt with a fresh adapter.
                                visibleCount = AllFunction.displayCal(cards, levels, cards.size(), level);
                                visibleCards = cards.subList(0 , visibleCount);
                                pagerAdapterCreation();
                                viewPager.setAdapter(pagerAdapter);
                                // Shows the page of the stored position, whose card plays below.
                                viewPager.setCurrentItem(position);
                            }
                        }
                        try {
                            playSingle(position, true);
                        } catch (Exception e) {
                            if (AllFunction.isConnectedtoInternet(activity)) {
                                Map<String, Object> errorMap = new HashMap<>();
                                errorMap.put("function", "playSingle");
                                errorMap.put("position", position);
                                errorMap.put("category", category);
                                errorMap.put("type", type);
                                errorMap.put("line", 444);
                                errorMap.put("mode", globalClass.getModeContent());
                                errorMap.put("level", ScoreTracker.getLevelNumber());
                                errorMap.put("XP", ScoreTracker.getTotalScore());
                                errorMap.put("appVersion", "2.8.2");
                                globalClass.sendDebugLog(PlayActivity.class.getSimpleName(), e.toString(), errorMap);
                            }
                        }
                        break;
                    case 3:
                        toolbar.infoText.setText(msgBundle.getString("time"));
                        // Both max and progress get the same total, so the top bar shows full each
                        // time this message arrives.
                        toolbar.progressBar.setMax((int) msgBundle.getLong("total"));
                        toolbar.progressBar.setProgress((int) msgBundle.getLong("total"));
                        break;
                    case 4:
                        boolean stop = msgBundle.getBoolean("stop");
                        bottomToolbar.infoText.setText(msgBundle.getString("time"));
                        // Only progress is set here; the bottom bar's max of 10 comes from the
                        // record button handler.
                        bottomToolbar.progressBar.setProgress((int) msgBundle.getLong("total"));
                        if (stop)
                            pronunciationPlayer.stopTimer();
                        break;
                }
            }
        };

        //Setup audio play queue
        audioThread = new HandlerThread("play_audio");
        // The looper must be running before audioHandler is built on it below.
        audioThread.start();

        audioHandler = new Handler(audioThread.getLooper());
        //Runnable for playing all cards
        playAllRunnable = new Runnable() {
            @Override
            public void run() {
                // The background thread only sequences steps; every pager, view and player call
                // happens back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int current = viewPager.getCurrentItem();
                        // In word mode the adapter maps pages to card indexes and types; in
                        // sentence mode the page index is the card index and 10 stands for the
                        // type.
                        int cardType = (wordMode) ? pagerAdapter.getCardType(current) : 10;
                        final int cardPos = (wordMode) ? pagerAdapter.getCardIndex(current) : current;
                        // autoAdvance becomes false only when the page's card type is 0 and it was
                        // true; every other case sets it true, so on a type-0 page the next
                        // completion reschedules without moving the pager.
                        autoAdvance = !(cardType == 0 && autoAdvance);

                        try {
                            // false: play-all does not award score points.
                            playSingle(cardPos, false);
                        } catch (Exception e) {
                            if (AllFunction.isConnectedtoInternet(activity)) {
                                Map<String, Object> errorMap = new HashMap<>();
                                errorMap.put("function", "playSingle");
                                errorMap.put("position", position);
                                errorMap.put("category", category);
                                errorMap.put("type", type);
                                errorMap.put("line", 493);
                                errorMap.put("mode", globalClass.getModeContent());
                                errorMap.put("level", ScoreTracker.getLevelNumber());
                                errorMap.put("XP", ScoreTracker.getTotalScore());
                                errorMap.put("appVersion", "2.8.2");
                                globalClass.sendDebugLog(PlayActivity.class.getSimpleName(), e.toString(), errorMap);
                            }
                        }

                        // Registers this activity for text-to-speech completion, so cards without
                        // audio files continue the chain through onUtteranceCompleted.
                        globalClass.setCompleteListener(activity);
                        // If onPause has released the player the field is null, no completion
                        // listener is set and play-all stops after this card.
                        if (mediaPlayer != null) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    Thread t;
                                    // Advancing moves to the next page and schedules the next card
                                    // 500 ms later. On the last visible card play-all ends: the
                                    // mode buttons come back and both completion listeners are
                                    // cleared.
                                    if (autoAdvance) {
                                        if (cardPos < pageViews.size())
                                            viewPager.setCurrentItem(current + 1);

                                        // Example: with 8 visible cards, pages 0 to 6 schedule the
                                        // next card and page 7 ends play-all.
                                        if (current < visibleCount - 1) {
                                            t = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Thread.sleep(500);
                                                        playAll(false);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            setToolbar(1);
                                            globalClass.setCompleteListener(null);
                                            player.setOnCompletionListener(null);
                                            return;
                                        }
                                    } else {
                                        // Without advancing, the same page is replayed after the
                                        // pause unless the index has already passed the visible
                                        // range.
                                        if (current >= visibleCount)
                                            return;

                                        t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(500);
                                                    playAll(false);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    t.start();
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    /**
     * Counts a point and refreshes the top bar only in content mode 1 and only when the caller
     * asked for scoring; otherwise it does nothing.
     */
    public void addScore (boolean addScore) {
        if (globalClass.getModeContent() == 1) {
            if (addScore) {
                ScoreTracker.addPoint();
                toolbar.progressBar.setProgress(ScoreTracker.getScore());
                toolbar.infoText.setText(globalClass.levelBuild());
            }
        }
    }

    /**
     * Rebuilds the adapter over the visible cards with the current wordMode, returns to the first
     * page and starts a fresh MediaPlayer in place of the released one.
     */
    public void viewpager_refresh() {
        // Clears the pager's child views before installing a new adapter over the same pageViews
        // and visibleCards.
        viewPager.removeAllViews();
        pagerAdapter = new CardPagerAdapter(activity, pageViews, visibleCards, wordMode, globalClass.screenWidth, globalClass.screenHeight, globalClass.screenDensity, messageHandler, type, globalClass.language);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Chooses a layout per card type: alphabet cards get the alphabet page, vocabulary and title
     * cards the vocabulary page, every other type the sentence page.
     */
    public void pagerAdapterCreation() {
        int layout;
        pageViews = new ArrayList<>();
        LayoutInflater li = LayoutInflater.from(this);
        for (int i = 0; i < visibleCards.size(); i++) {
            // This local type shadows the field only inside the loop; the adapter below receives
            // the field type set in onCreate.
            String type = visibleCards.get(i).getValue("type");
            if (type.equals("alphabet") ) {
                layout = R.layout.page_view_alphabet;
            } else if (type.equals("vocabulary") || type.equals("title")) {
                layout = R.layout.page_view_vocabulary;
            } else {
                layout = R.layout.page_view_sentence;
            }
            // Inflated with no parent, so the adapter decides where each page is attached.
            pageViews.add(li.inflate(layout, null));
        }
        // The adapter is rebuilt but not attached; callers must still call viewPager.setAdapter.
        pagerAdapter = new CardPagerAdapter(activity, pageViews, visibleCards, wordMode, globalClass.screenWidth, globalClass.screenHeight, globalClass.screenDensity, messageHandler, type, globalClass.language);
    }

    /**
     * Plays bundled audio when getFileDescriptor finds a file and otherwise speaks the card's
     * source-language text. Playback starts, and a point may be added, only if the player is free
     * (audio) or text-to-speech is silent (speech); then entryRequire reveals the page's
     * pronunciation text.
     */
    public void playSingle (final int position, boolean addScore) {
        boolean entryRequire = false;
        // Indexes visibleCards directly, so a position outside the visible range throws; the
        // message and play-all callers catch that and report it.
        Card card = visibleCards.get(position);

        if (card != null) {
            Object descriptor = getFileDescriptor(card);
            if (descriptor == null) {
                if (!globalClass.ttsIsSpeaking()) {
                    addScore(addScore);
                    entryRequire = true;
                    globalClass.speakWords(card.getValue(GlobalClass.languageSourceCode()));
                }
            } else {
                // A null player, released in onPause, or one still playing skips the card without
                // scoring.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    AllFunction.mediaPlayerSetup(mediaPlayer, descriptor, 1.00f);
                    addScore(addScore);
                    entryRequire = true;
                }
            }
        }

        if (entryRequire) {
            // The page view is looked up with the same index as the card, relying on pageViews and
            // visibleCards sharing indexing.
            View mView = pageViews.get(position);
            TextView pronoun = (TextView) mView.findViewById(R.id.pronoun);
            if (!wordMode) {
                pronoun.setVisibility(View.VISIBLE);
            } else {
                TextView word1 = (TextView) mView.findViewById(R.id.word);
                TextView word2 = (TextView) mView.findViewById(R.id.word2);
                TextView example1 = (TextView) mView.findViewById(R.id.example);
                TextView example2 = (TextView) mView.findViewById(R.id.example2);
                ImageView bg = (ImageView) mView.findViewById(R.id.background_play);
                ImageView tp = (ImageView) mView.findViewById(R.id.transparent);
                ImageView tpVertical = (ImageView) mView.findViewById(R.id.transparent_vertical);
                ImageView sp = (ImageView) mView.findViewById(R.id.speaker);

                // The page's content description holds an expanded flag as text; a value of false
                // makes this call switch the page back to its front faces, any other value is just
                // reset to false.
                String expand_mode = mView.getContentDescription().toString();
                System.out.println("Mode: " + expand_mode);
                if (expand_mode.equals("false")) {
                    word1.setVisibility(View.VISIBLE);
                    word2.setVisibility(View.INVISIBLE);
                    example1.setVisibility(View.VISIBLE);
                    example2.setVisibility(View.INVISIBLE);
                    pronoun.setVisibility(View.VISIBLE);
                    bg.setVisibility(View.VISIBLE);
                    tp.setVisibility(View.VISIBLE);
                    tpVertical.setVisibility(View.VISIBLE);
                    sp.setVisibility(View.INVISIBLE);
                    example2.setVisibility(View.INVISIBLE);
                } else {
                    mView.setContentDescription("false");
                }
            }
        }
    }

    /**
     * start true stops current audio, hides the mode buttons and jumps to page 0 before the first
     * card is queued; false only queues the card on the current page, which is how each completion
     * continues the chain.
     */
    public void playAll (boolean start) {
        if (start) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            setToolbar(2);
            viewPager.setCurrentItem(0);
        }

        // Posting to the audio thread keeps this callable from the sleeping worker threads that
        // continue play-all.
        audioHandler.post(playAllRunnable);
    }

    /**
     * Modes: 2 hides both mode buttons during play-all, 4 shows either the magic or the lock/close
     * button by lock state, and any other value restores both mode buttons with the active one
     * brighter.
     */
    public void setToolbar (int mode) {
        switch (mode) {
            default:
                bottomToolbar.actionButton.setVisibility(View.VISIBLE);

                bottomToolbar.sentenceButton.setVisibility(View.VISIBLE);

                if (wordMode) {
                    bottomToolbar.actionButton.setAlpha(0.75f);
                    bottomToolbar.sentenceButton.setAlpha(0.5f);
                } else {
                    bottomToolbar.actionButton.setAlpha(0.5f);
                    bottomToolbar.sentenceButton.setAlpha(0.75f);
                }
                break;
            case 2:
                bottomToolbar.actionButton.setVisibility(View.INVISIBLE);
                bottomToolbar.sentenceButton.setVisibility(View.INVISIBLE);
                break;
            case 4:
                if (!globalClass.getModeLock()) {
                    bottomToolbar.magicButton.setVisibility(View.INVISIBLE);
                    bottomToolbar.lockCloseButton.setVisibility(View.VISIBLE);
                } else {
                    bottomToolbar.magicButton.setVisibility(View.VISIBLE);
                    bottomToolbar.lockCloseButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Returns an opened asset descriptor for the card's audio, trying .m4a and then .mp3, or null
     * when neither opens; null makes playSingle use text-to-speech.
     */
    public Object getFileDescriptor(Card card){
        Object descriptor = null;
        String ocategory = card.getValue("ocategory");
        String ouid = card.getValue("ouid");

        // The o-prefixed values win; an absent or empty one falls back to the card's own category
        // or uid.
        if (ocategory == null || ocategory.equals(""))
            ocategory = card.getValue("category");

        if (ouid == null || ouid.equals(""))
            ouid = card.getValue("uid");

        AssetManager assets = getBaseContext().getAssets();

        try {
            // Assets are stored under their hash, in a folder named after the hash's first
            // character: a hash starting with 7 is opened as 7/ followed by the full hash.
            String path = AllFunction.md5(GlobalClass.languageSourcePath() + "/" + ocategory + "/" + ouid + ".m4a");
            descriptor = assets.openFd(path.substring(0, 1) + "/" + path);
        } catch (FileNotFoundException fe) {
            Logger.log(fe.getMessage());
            try {
                String path = AllFunction.md5(GlobalClass.languageSourcePath() + "/" + ocategory + "/" + ouid + ".mp3");
                descriptor = assets.openFd(path.substring(0, 1) + "/" + path);
            } catch (FileNotFoundException fe2) {
                // Either way descriptor stays null here; the branch only decides whether the
                // missing .mp3 is logged.
                if (globalClass.ttsEnableToPlay(activity)) {
                    descriptor = null;
                } else {
                    Logger.log(fe2.getMessage());
                }
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
        } catch (Exception e2) {
            Logger.log(e2.getMessage());
        }
        return descriptor;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the immersive system UI flags on every focus change, before the framework
        // handles the event.
        activity.getWindow().getDecorView().setSystemUiVisibility(AllFunction.IMMERSIVE_FLAGS);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shows a dialog with a text field; OK sends the typed text with the card on the current page,
     * language code and account email, Cancel just closes.
     */
    public void feedback () {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Feedback Comment:");
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.dialog_feedback_view, null);
        feedbackInput = (EditText) promptsView.findViewById(R.id.feedback);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setPositiveButton(R.string.NSLS_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The card is read when OK is pressed, so paging after opening the dialog changes
                // which card the feedback refers to.
                Card c = visibleCards.get(viewPager.getCurrentItem());
                String feedback = feedbackInput.getText().toString();
                feedbackSender.send(c, GlobalClass.languageCode, globalClass.getEmail(), feedback);
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.NSLS_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order below matters: globalClass, finishHandler and the layout come first, then the
        // intent decides the visible cards, then handlers, pages, ads and toolbars are built on
        // top.
        super.onCreate(savedInstanceState);

        res = getResources();

        // Every later step reads settings, screen metrics or dialogs through globalClass, so it
        // has to exist first.
        globalClass = AllFunction.Initialization(this, 3);

        am = getAssets();

        //Setup call back to finish the activity
        finishHandler = new SafeHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3:
                        try {
                            startActivity(Intent.createChooser(globalClass.sendEmail(), "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            //Do nothing
                        }

                        break;
                    case 1:  //Refresh slide
                        // Showing all cards makes visibleCards the full list, so page count equals
                        // cards.size() from here on.
                        visibleCards = cards;
                        visibleCount = visibleCards.size();
                        pagerAdapterCreation();
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                        bottomToolbar.magicButton.setAlpha(0.5f);
                        bottomToolbar.lockCloseButton.setAlpha(0.5f);
                        bottomToolbar.playButton.setAlpha(0.5f);
                        break;
                    case 5:
                        playAll(true);
                        break;
                    case 4:
                        toolbar.infoText.setText(globalClass.levelBuild());
                        break;
                    case 6:
                        activity.startLockTask();
                        // Removing first keeps a repeated case 6 from running two ticker chains at
                        // once.
                        lockHandler.removeCallbacks(lockTicker);
                        lockHandler.post(lockTicker);
                        break;
                    case 7:
                        activity.stopLockTask();
                        controlAdView();
                        if (!globalClass.getModeLock()) {
                            bottomToolbar.lockCloseButton.setVisibility(View.VISIBLE);
                            bottomToolbar.magicButton.setVisibility(View.INVISIBLE);
                        }
                        lockHandler.removeCallbacks(lockTicker);
                        break;
                }
            }
        };

        setContentView(R.layout.activity_play);
        RelativeLayout viewpagerLayout = (RelativeLayout) findViewById(R.id.layout_viewpager);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        globalClass.setMetrics(this);

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        //Get position from select
        int position = i.getIntExtra("Number", 0);
        //Get action from choosing
        int action = i.getIntExtra("Action", 1);
        // Action 3 opens in word mode and action 2 starts play-all at the end of onCreate; the
        // default 1 does neither.
        wordMode = (action == 3);
        //Get level from logical Info
        level = i.getDoubleExtra("Level", 0);

        tmpUnlock = i.getBooleanExtra("TmpUnlock", false);
        if (bundle != null) {
            cards = (List <Card>) bundle.getSerializable("Items");
            levels = AllFunction.AllLevel(cards, level);
            // Visible cards, in priority order: full access shows all; a temporary unlock shows
            // the first cards.size()/freeDivisor, rounded down by integer division, e.g. 30 cards
            // with a divisor of 3 gives 10; content mode 1 shows the count displayCal unlocks at
            // this level; otherwise all.
            if (PurchaseCheck.hasFullAccess(globalClass)) {
                visibleCount = cards.size();
                visibleCards = cards;
            } else if (tmpUnlock) {
                visibleCount = cards.size()/globalClass.freeDivisor;
                visibleCards = cards.subList(0 , visibleCount);
            } else if (globalClass.getModeContent() == 1) {
                visibleCount = AllFunction.displayCal(cards, levels, cards.size(), level);
                visibleCards = cards.subList(0, visibleCount);
            } else {
                visibleCount = cards.size();
                visibleCards = cards;
            }
        }

        // Scans from the first card: title, question and sentence cards set type to sentence and
        // the scan goes on, and the first card of any other type stops it with its raw type.
        // Example: title, sentence, vocabulary ends with type vocabulary and the third card's
        // category.
        for (int j = 0; j<cards.size();j++) {
            Card card = cards.get(j);
            type = card.getValue("type");
            category = card.getValue("category");
            if (type.equals("title") || type.equals("question") || type.equals("sentence"))
                type = "sentence";
            else
                break;
        }

        //Setup Context
        activity = this;

        // Helper mode also creates the network senders used by the bottom bar and places the pager
        // above the bottom toolbar.
        if (globalClass.getHelper()) {
            boolean envServer = globalClass.getEnvServer();
            remoteApi = new RemoteApi(activity, envServer);
            reportSender = new ReportSender(activity, envServer);
            feedbackSender = new FeedbackSender(activity, envServer);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)viewpagerLayout.getLayoutParams();
            relativeParams.addRule(RelativeLayout.ABOVE, R.id.toolbar_bottom);
            viewpagerLayout.setLayoutParams(relativeParams);
        }

        // Must precede ScoreTracker.setHandler and pagerAdapterCreation, which both take
        // messageHandler.
        handlerSetup();

        // Lets ScoreTracker post its level-up message 2 to this screen.
        ScoreTracker.setHandler(messageHandler);

        //Slide viewpagerLayout create and link it with pagerAdapter
        pagerAdapterCreation();
        viewPager.setAdapter(pagerAdapter);
        // Opens on the page given by the Number extra.
        viewPager.setCurrentItem(position);

        // Create an ad.
        adBannerView = new AdBannerView(this);

        // The banner is attached and loaded only when online and ads are not disabled; otherwise
        // it exists but stays out of the layout, and controlAdView still toggles its visibility.
        if (AllFunction.isConnectedtoInternet(this) && !globalClass.getAdNotShow()) {
            // Add the ad view to the view hierarchy.
            FrameLayout layout = (FrameLayout) findViewById(R.id.adView_layout);

            // Set the ad unit id
            adBannerView.setAdUnitId(res.getString(R.string.pubid));
            adBannerView.setAdSize(AdSizes.BANNER);
            // Create a request for banner ads.
            AdRequest adRequest = new AdRequest.Builder().build();
            layout.addView(adBannerView);
            adBannerView.loadAd(adRequest);
        }

        //Setup company title
        wordView = (TextView) findViewById(R.id.LingoCard_Word);
        // Example: a 360 dp wide screen gives a text size of 30.
        wordView.setTextSize(globalClass.screenDp / 12.0f);
        wordView.setText(R.string.company);

        controlAdView();

        refreshThread = new Thread(new Runnable() {
            public void run() {
                viewpager_refresh();
            }
        });

        //Set up the action bar.
        createToolbar();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (wordMode && state == ViewPager.SCROLL_STATE_IDLE) {
                    int current = viewPager.getCurrentItem();
                    int cardType = pagerAdapter.getCardType(current);
                    int cardCurrent = pagerAdapter.getCardIndex(current);
                }
            }
        });

        // Runs last, after toolbar, handlers and pages are ready, since play-all touches all of
        // them.
        if (action == 2)
            playAll(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {

        // Saving here keeps score and level if the process is later killed in the background.
        Saved();

        // Releasing and dropping the player makes playSingle skip bundled audio until onResume
        // creates a new one.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        // Pausing the banner and stopping lockTicker avoid work while the screen is hidden;
        // onResume undoes both.
        adBannerView.pause();
        controlAdView();

        lockHandler.removeCallbacks(lockTicker);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        //Do permanent saved here
        Saved();

        // Quitting the audio thread drops any play-all step still queued on it.
        adBannerView.destroy();
        audioThread.quit();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        //Do it again for the update purpose
        Saved();

        // Re-registering finishHandler on each resume keeps globalClass pointing at the current
        // screen's handler.
        adBannerView.resume();

        //Able to speak control
        globalClass.defineFinishedListener(finishHandler);
        if (mediaPlayer != null) {
            //Do nothing
        } else {
            // Replaces the player released in onPause so bundled audio can play again.
            mediaPlayer = new MediaPlayer();
        }

        controlAdView();

        // The ticker restarts only if lock mode is still on; removing first prevents a duplicate
        // chain.
        if (globalClass.getModeLock()) {
            lockHandler.removeCallbacks(lockTicker);
            lockHandler.post(lockTicker);
        }

        super.onResume();
    }

    //Control back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // generalBack already finishes the screen and the key is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            generalBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns RESULT_OK to the caller with an intent naming LanguageActivity, stops any playing
     * audio and quits the audio thread before finishing.
     */
    public void generalBack () {
        Intent returnIntent = new Intent(this, LanguageActivity.class);
        setResult(RESULT_OK, returnIntent);
        if (mediaPlayer != null)
            mediaPlayer.stop();
        audioThread.quit();
        //Backing activity
        finish();
    }

    public void controlAdView(){
        // The banner shows only when online, ads are enabled and lock mode is off; in every other
        // case the company title takes its place.
        if (AllFunction.isConnectedtoInternet(this) && !globalClass.getAdNotShow() && !globalClass.getModeLock()) {
            wordView.setVisibility(View.INVISIBLE);
            adBannerView.setVisibility(View.VISIBLE);
        } else {
            wordView.setVisibility(View.VISIBLE);
            adBannerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUtteranceCompleted(final String utteranceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int current = viewPager.getCurrentItem();
                final int cardPos = (wordMode) ? pagerAdapter.getCardIndex(current) : current;
                Thread t;
                if (autoAdvance) {
                    if (cardPos < pageViews.size())
                        viewPager.setCurrentItem(current + 1);

                    // Example: with 5 visible cards, finishing on page 4 restores the mode buttons
                    // and unregisters this listener, ending play-all.
                    if (current < visibleCount - 1) {
                        t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(800);
                                    playAll(false);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        setToolbar(1);
                        globalClass.setCompleteListener(null);
                        return;
                    }
                } else {
                    // When not advancing, the current page is spoken again after the pause while
                    // it is still within the visible range.
                    if (current >= visibleCount)
                        return;

                    t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(800);
                                playAll(false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                t.start();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 200:
                // An interrupted request delivers an empty result array
                permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        // Without the microphone grant the screen closes, as helper recording cannot work without
        // it.
        if (!permissionGranted) {
            finish();
        }
    }
}
