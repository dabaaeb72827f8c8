/*
 * Shows one language's word cards in a grid, plays a card's audio when it is tapped, and opens
 * PlayActivity for drill modes. onCreate reads the language name, level and temporary-unlock flag
 * from the launching intent. It then loads the cards from hashed asset paths, works out how many
 * cards are visible, and builds the grid fragment, the ad banner and both toolbars. Two
 * SafeHandlers carry events: refreshHandler takes taps from the grid and level-ups from
 * ScoreTracker, and controlHandler takes messages from globalConfig once it is registered in
 * onResume. Score state is saved to preferences on resume, pause and destroy, and a half-second
 * poller runs while lock mode is on.
 */
package kuma.LingoCards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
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
import unnamed.ActionBarBuilder;
import unnamed.BaseActivity;
import unnamed.Card;
import unnamed.ItemListLoader;
import unnamed.Logger;
import unnamed.PurchaseCheck;
import unnamed.SafeHandler;
import unnamed.ScoreTracker;
import unnamed.WordGridFragment;

public class LanguageActivity extends BaseActivity {
    /**
     * Name of the preferences file that Saved writes the score, total score, key count, level and
     * completion flag into.
     */
    public static String scorePrefsName = "Score" ;
    public GlobalClass globalConfig ;
    public List<Card> items ;
    /**
     * Per-card level values, computed once in onCreate from items and the starting level; each
     * later displayCal call reuses this list rather than rebuilding it.
     */
    public List<Float> levels ;
    public WordGridFragment listFragment = null ;
    /**
     * Always set to this in onCreate; the handlers and dialogs use it as their Activity.
     */
    public Activity hostActivity ;
    public ActionBarBuilder topToolbar ;
    public ActionBarBuilder bottomToolbar ;
    public AdBannerView adView ;
    public Handler refreshHandler ;
    public MediaPlayer mediaPlayer ;
    public MediaPlayer altMediaPlayer ;
    public TextView wordView ;

    /**
     * Becomes true only when controlHandler receives message 1, and is sent back to the main
     * screen as Purchase_Signal.
     */
    public boolean purchased = false ;
    /**
     * When true, displayCount is a flat share of the items instead of the level-based count, and a
     * level-up does not rebuild the grid.
     */
    public boolean tmpUnlock = false ;
    /**
     * Number of cards the grid and PlayActivity treat as open; it is also the stopping bound for
     * the play-all chain.
     */
    public int displayCount = 0 ;
    /**
     * Grid item type handed to WordGridFragment, chosen by the scan in onCreate.
     */
    public String currentType ;

    /**
     * Tap state for playSingle: 0 is idle, 1 means a clip has just started, and 2 means more than
     * 300 ms have passed; it returns to 0 at 1000 ms.
     */
    public int tapCounter = 0 ;
    public int lastPlayedIndex = 0 ;
    public double level = 0.0 ;
    /**
     * Index of the card tapped last; tapping the same card again flips normalSpeed, so its clip
     * alternates between rate 1.0 and 0.6.
     */
    public int lastSingleIndex = 10000 ;
    public boolean normalSpeed = true ;
    public boolean levelUpped = false ;

    public Handler playHandler ;
    /**
     * Next index for the play-all chain; it advances after each finished clip and falls back to 1
     * once it reaches displayCount.
     */
    public int playAllIndex = 1 ;

    public Handler lockHandler = new Handler();
    public Handler controlHandler ;

    /**
     * Reposts itself every 500 ms, so the lock buttons and the ad area follow lock mode until the
     * callbacks are removed in onPause or by controlHandler message 7.
     */
    public Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            updateLockButtons();
            controlAdView();
            lockHandler.postDelayed(this, 500L);
        }
    };

    public void controlAdView() {
        // The banner shows only when the device is online, ads are enabled and lock mode is off;
        // in every other case the word text takes its place.
        if (AllFunction.isConnectedtoInternet(this) && !globalConfig.getAdNotShow() && !globalConfig.getModeLock()) {
            wordView.setVisibility(View.INVISIBLE) ;
            adView.setVisibility(View.VISIBLE) ;
        } else {
            wordView.setVisibility(View.VISIBLE) ;
            adView.setVisibility(View.INVISIBLE) ;
        }
    }

    public void updateLockButtons() {
        if (globalConfig.getModeLock()) {
            bottomToolbar.lockButton.setVisibility(View.INVISIBLE);
            bottomToolbar.unlockButton.setVisibility(View.VISIBLE);
        } else {
            bottomToolbar.unlockButton.setVisibility(View.INVISIBLE);
            bottomToolbar.lockButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive flags are reapplied on every focus change, whether focus is gained or lost.
        View decorView = hostActivity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(AllFunction.IMMERSIVE_FLAGS);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; in lock mode it does nothing, otherwise it runs the same exit
        // path as the home button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!globalConfig.getModeLock()) {
                sendIntentBackToMainAfterActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("L:onCreate") ;
        Logger.init();
        hostActivity = this ;
        // globalConfig must exist before the handlers, setMetrics and extras code below, since all
        // of them read it.
        globalConfig = AllFunction.Initialization(hostActivity, 2) ;
        controlHandler = new SafeHandler(hostActivity) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 recomputes the visible count, rebuilds the grid, sets purchased and
                // dims three buttons. Message 3 opens a mail chooser and ignores the case where no
                // mail app exists. Message 5 starts PlayActivity with action 2. Messages 6 and 7
                // enter and leave lock task mode, and message 4 only refreshes the level text.
                switch (msg.what) {
                    case 1: // refresh
                        displayCount = AllFunction.displayCal(items, levels, items.size(), level) ;
                        RecyclerView_Set_Refresh();
                        purchased = true ;
                        bottomToolbar.unlockButton.setAlpha(0.5f);
                        bottomToolbar.lockButton.setAlpha(0.5f);
                        bottomToolbar.playAllButton.setAlpha(0.5f);
                        break ;
                    case 3:
                        try {
                            startActivity(Intent.createChooser(globalConfig.sendEmail(),
                                    "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            ;
                        }
                        break ;
                    case 5:
                        sendIntentToPlayActivity(0, 2) ;
                        break ;
                    case 6:
                        hostActivity.startLockTask() ;
                        topToolbar.levelText.setText(globalConfig.levelBuild());
                        lockHandler.removeCallbacks(lockRunnable);
                        // Removing the callbacks before posting keeps a single 500 ms chain alive
                        // even if message 6 arrives more than once.
                        lockHandler.post(lockRunnable);
                        break ;
                    case 7:
                        hostActivity.stopLockTask() ;
                        controlAdView();
                        if (!globalConfig.getModeLock()) {
                            bottomToolbar.lockButton.setVisibility(View.VISIBLE) ;
                            bottomToolbar.unlockButton.setVisibility(View.INVISIBLE) ;
                        }
                        lockHandler.removeCallbacks(lockRunnable);
                        break ;
                    case 4:
                        topToolbar.levelText.setText(globalConfig.levelBuild());
                        break ;
                }
            }
        } ;

        globalConfig.setMetrics(hostActivity);
        // The extras must carry Language and Level; TmpUnlock defaults to false when absent.
        Bundle data = getIntent().getExtras() ; // get values from main activity
        String langName = data.getString("Language") ;
        level = data.getDouble("Level") ;
        tmpUnlock = data.getBoolean("TmpUnlock", false) ;
        loadSetLanguageItems(langName) ;
        levels = AllFunction.AllLevel(items, level) ;
        // Integer division: with tmpUnlock, 120 items and defaultMode 4, displayCount is 30;
        // otherwise displayCal derives the count from the levels and the current level.
        displayCount = (tmpUnlock ?
                items.size() / globalConfig.defaultMode :
                AllFunction.displayCal(items, levels, items.size(), level)
        ) ;
        for (int i = 0; i < items.size(); i++) { // leading title, question or sentence items make it a sentence list
            // currentType ends as the first type outside title, question and sentence, or as
            // "sentence" when every item is one of those. For example, [title, sentence, word]
            // gives "word" and [title, question] gives "sentence", while an empty list leaves it
            // null.
            currentType = items.get(i).getValue("type") ;
            if (!(currentType.equals("title") ||
                    currentType.equals("question") || currentType.equals("sentence"))) break ;
            currentType = "sentence" ;
        }
        setContentView(R.layout.activity_language);
        // refreshHandler must exist before ScoreTracker and the grid fragment receive it on the
        // next lines.
        handlerSetup() ; // we define handler right after setView
        ScoreTracker.setHandler(refreshHandler);
        ButterKnife.bind(this);
        RecyclerView_Set_Refresh() ;
        // The banner object is created even when offline, so controlAdView, resume, pause and
        // destroy can always call it; it is only attached and loaded when online with ads enabled.
        adView = new AdBannerView(this);
        if (AllFunction.isConnectedtoInternet(this) && !globalConfig.getAdNotShow()) {
            FrameLayout layout = (FrameLayout)findViewById(R.id.adView_layout);
            adView.setAdUnitId(globalConfig.getS(R.string.pubid));
            adView.setAdSize(AdSizes.BANNER);
            AdRequest adRequest = new AdRequest.Builder().build() ;
            layout.addView(adView) ;
            adView.loadAd(adRequest) ;
        }
        wordView = (TextView) findViewById(R.id.LingoCard_Word);
        // Landscape divides screenDp by 24 and portrait by 12; for example, screenDp 360 in
        // portrait gives a text size of 30.
        wordView.setTextSize(globalConfig.screenDp / ((globalConfig.screenWidth > globalConfig.screenHeight) ? 24.0f : 12.0f));
        wordView.setText(R.string.company);
        controlAdView() ;
        // A second player lets a new tap start a clip while the first one is still sounding.
        mediaPlayer = new MediaPlayer() ;
        altMediaPlayer = new MediaPlayer() ;
        CreateTopToolbar() ;
        CreateBottomToolbar() ;
    }

    public void loadSetLanguageItems(String langName) {
        // The asset name is the hash of the logical path, stored in a folder named after the
        // hash's first character, so a hash starting with f is opened as f/ followed by the full
        // hash.
        String path = GlobalClass.languageSourcePath() + "/" + langName + "/0.json" ;
        String uri = AllFunction.md5(path) ;
        AssetManager mg = getAssets() ;
        ItemListLoader<Card> jsonReader = new ItemListLoader<Card>() ;
        jsonReader.setTemplate(new Card()) ;
        try {
            InputStream is = mg.open(uri.substring(0, 1) + "/" + uri) ;
            items = jsonReader.load(is, this.globalConfig.language, null) ;
        }
        catch (IOException ex) {
            try {
                // Used when the language has no file under the source path; if this also fails,
                // the error is printed and items is left unset.
                path = "main" + "/" + langName + "/" + "0.json" ; // default to main dir
                uri = AllFunction.md5(path) ;
                InputStream is = mg.open(uri.substring(0, 1) + "/" + uri) ;
                items = jsonReader.load(is, this.globalConfig.language, null) ;
            }
            catch (IOException ex2) {
                System.out.println(ex2);
            }
        }
    }

    /**
     * Builds refreshHandler and playHandler anew. onCreate calls it, and so does onActivityResult,
     * which then hands the new refreshHandler to ScoreTracker and to a rebuilt grid so that
     * neither keeps the old instance.
     */
    @SuppressLint("HandlerLeak")
    public void handlerSetup() {
        refreshHandler = new SafeHandler(hostActivity) {
            // receive msg from the adapter, not the activity
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is a card tap, and message 2 is a level-up from ScoreTracker. Any
                // other code opens PlayActivity at the sent index with no Action extra.
                switch (msg.what) {
                    case 1:
                        int index = msg.getData().getInt("Index") ;
                        playSingle(index) ;
                        break ;
                    case 2:
                        AllFunction.levelUpMsg(hostActivity,
                                globalConfig.getAdNotShow(),
                                globalConfig.getModeLock()) ;
                        topToolbar.progressBar.setProgress(ScoreTracker.getScore());
                        topToolbar.refresh() ;
                        topToolbar.levelText.setText(globalConfig.levelBuild());
                        // The grid is rebuilt with a fresh displayCal count only when full
                        // version, sign-in and helper are all unset and the session is not
                        // temporarily unlocked.
                        if (! (globalConfig.getFullVersion() ||
                                globalConfig.getSignIn() ||
                                globalConfig.getHelper()) &&
                                !tmpUnlock) {
                            displayCount = AllFunction.displayCal(items, levels, items.size(), level) ;
                            RecyclerView_Set_Refresh() ;
                        }
                        break ;
                    default:
                        Intent intent = new Intent(hostActivity, PlayActivity.class) ;
                        Bundle dataToPass = new Bundle() ;
                        dataToPass.putSerializable("Items", (ArrayList<Card>) items) ;
                        dataToPass.putDouble("Level", level) ;
                        intent.putExtra("Number", msg.getData().getInt("Index")) ;
                        intent.putExtra("Display", displayCount) ;
                        intent.putExtra("TmpUnlock", tmpUnlock) ;
                        intent.putExtras(dataToPass) ;
                        startActivityForResult(intent, 1);
                        break ;
                }
            }
        } ;

        // Plays the card at Index, whatever the message code. Cards without an audio asset are
        // spoken through text-to-speech and start no follow-up. Audio cards replace the completion
        // listener, which waits 500 ms on a new thread and then calls playAll for the next index.
        // With displayCount 5, indices 1 to 4 follow in turn, after which playAllIndex resets to
        // 1.
        playHandler = new SafeHandler(hostActivity) {
            @Override
            public void handleMessage(Message msg) {
                int index = msg.getData().getInt("Index") ;
                final Card item = items.get(index) ;
                Object f = getFileDescriptor(item);
                if (f == null) {
                    globalConfig.speakWords(item.getValue(GlobalClass.languageSourceCode())) ;
                } else {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (playAllIndex < displayCount) {
                                final Thread t = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                            // Post-increment passes the current index and then
                                            // advances it; playAll only sends a message, so the
                                            // next clip is started by playHandler and not on this
                                            // worker thread.
                                            playAll(playAllIndex++);
                                        } catch (InterruptedException ex) {
                                            Logger.log(ex.getMessage());
                                        }
                                    }
                                });
                                t.start();
                            } else {
                                playAllIndex = 1 ;
                            }
                        }
                    });
                    AllFunction.mediaPlayerSetup(
                            mediaPlayer,
                            f, 1.0f);
                }
            }
        } ;
    }

    /**
     * The progress bar and level text are visible only in content mode 1; home and media taps are
     * ignored while lock mode is on.
     */
    public void CreateTopToolbar() {
        topToolbar = new ActionBarBuilder(hostActivity, 2, globalConfig) ;
        if (globalConfig.getModeContent() == 1) {
            topToolbar.progressBar.setVisibility(View.VISIBLE) ;
            topToolbar.levelText.setVisibility(View.VISIBLE) ;
        } else {
            topToolbar.progressBar.setVisibility(View.INVISIBLE) ;
            topToolbar.levelText.setVisibility(View.INVISIBLE) ;
        }
        topToolbar.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!globalConfig.getModeLock()) sendIntentBackToMainAfterActivity() ;
            }
        }) ;

        topToolbar.mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!globalConfig.getModeLock()) {
                    globalConfig.dialog_video(hostActivity,
                            AllFunction.isConnectedtoInternet(hostActivity));
                }
            }
        }) ;
    }

    /**
     * Basic and media always open PlayActivity with actions 1 and 3, and unlock always opens the
     * math question dialog. Play-all and lock depend on the purchase check below.
     */
    public void CreateBottomToolbar() {
        bottomToolbar = new ActionBarBuilder(hostActivity, 7, globalConfig, R.id.toolbar_bottom) ;
        bottomToolbar.homeButton.setAlpha(0.75f);
        bottomToolbar.basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIntentToPlayActivity(0, 1) ;
            }
        }) ;

        bottomToolbar.mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIntentToPlayActivity(0, 3) ;
            }
        }) ;

        // The check runs once, while the toolbar is built; controlHandler message 1 later changes
        // only the buttons' alpha and leaves these listeners as they are.
        if (PurchaseCheck.isUnlocked(globalConfig)) {
            bottomToolbar.playAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendIntentToPlayActivity(0, 2) ;
                }
            }) ;

            bottomToolbar.lockButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       globalConfig.dialog_ads_request(
                                                               hostActivity, true, true, 4);
                                                   }
                                               }
            ) ;
        } else {
            // Dimmed to 0.25 in the locked state; the dialog receives the current connection state
            // and code 2 for play-all or code 4 for lock.
            bottomToolbar.playAllButton.setAlpha(0.25f);
            bottomToolbar.playAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!globalConfig.getModeLock()) {
                        globalConfig.dialog_ads_request(
                                hostActivity,
                                false,
                                AllFunction.isConnectedtoInternet(hostActivity),
                                2
                        );
                    }
                }
            }) ;
            bottomToolbar.lockButton.setAlpha(0.25f);
            bottomToolbar.lockButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       globalConfig.dialog_ads_request(
                                                               hostActivity,
                                                               false,
                                                               AllFunction.isConnectedtoInternet(hostActivity),
                                                               4);
                                                   }
                                               }
            ) ;
            bottomToolbar.unlockButton.setAlpha(0.25f);
        }

        bottomToolbar.unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalConfig.dialog_math_question(hostActivity);
            }
        }) ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after PlayActivity returns, whatever the request and result codes are. It clears
        // the tap state, rebuilds the handlers and rewires them, refreshes the score display, and
        // recomputes the visible count the same way onCreate does.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("L:onActivityResult");
        updateLockButtons();
        levelUpped = false ;
        tapCounter = 0 ;
        globalConfig.setMetrics(this);
        handlerSetup() ;
        ScoreTracker.setHandler(refreshHandler);
        topToolbar.progressBar.setProgress(ScoreTracker.getScore());
        topToolbar.refresh();
        topToolbar.levelText.setText(globalConfig.levelBuild()) ;
        displayCount = (tmpUnlock ?
                items.size() / globalConfig.defaultMode :
                AllFunction.displayCal(items, levels, items.size(), level)
        ) ;
        RecyclerView_Set_Refresh() ;
    }

    @Override
    public void onResume() {
        System.out.println("L:onResume") ;
        // Scores are saved on resume as well as on pause and destroy.
        Saved();
        controlAdView() ;
        adView.resume();
        // Registered on each resume, so messages from globalConfig reach controlHandler.
        globalConfig.defineFinishedListener(controlHandler);
        // The poller is restarted only in lock mode; onPause always stops it.
        if (globalConfig.getModeLock()) {
            lockHandler.removeCallbacks(lockRunnable);
            lockHandler.post(lockRunnable);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        System.out.println("L:onPause");
        Saved();
        controlAdView() ;
        adView.pause();
        lockHandler.removeCallbacks(lockRunnable);
        super.onPause();
    }

    @Override
    public void onStart() {
        System.out.println("L:onStart") ;
        super.onStart();
    }
    @Override
    public void onStop() {
        System.out.println("L:onStop") ;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        System.out.println("L:onDestroy") ;
        Saved(); // before adView onDestroy
        adView.destroy();
        // Both players are released only here; the exit path just stops them.
        mediaPlayer.release();
        altMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Each call replaces the container with a new fragment built from the current type, items,
     * displayCount, level and tmpUnlock, so these fields must already be up to date before it
     * runs.
     */
    public void RecyclerView_Set_Refresh() {
        listFragment = WordGridFragment.newInstance(globalConfig, 2, currentType, items, displayCount, level, tmpUnlock) ;
        listFragment.setHandler(this, refreshHandler) ;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, listFragment).commit() ;
    }

    /**
     * Action picks the PlayActivity mode: 1 comes from basic and a quick second tap, 2 from
     * play-all and message 5, and 3 from media. Number is the starting card index, and request
     * code 1 brings control back to onActivityResult.
     */
    public void sendIntentToPlayActivity(int initialPlay, int number) {
        Intent intent = new Intent(LanguageActivity.this, PlayActivity.class) ;
        Bundle dataToPass = new Bundle() ;
        dataToPass.putSerializable("Items", (ArrayList<Card>) items) ;
        dataToPass.putDouble("Level", this.level) ;
        intent.putExtra("Action", number) ;
        intent.putExtra("Number", initialPlay) ;
        intent.putExtra("Display", displayCount) ;
        intent.putExtra("TmpUnlock", tmpUnlock) ;
        intent.putExtras(dataToPass) ;
        startActivityForResult(intent, 1);
    }

    public void sendIntentBackToMainAfterActivity() {
        // The interstitial is requested first, then the result carrying Purchase_Signal is set,
        // and both players are stopped before the activity finishes.
        globalConfig.displayInterstitial(hostActivity, false, false) ;
        Intent intent = new Intent(LanguageActivity.this, MainAfterActivity.class);
        intent.putExtra("Purchase_Signal", purchased) ;
        setResult(Activity.RESULT_OK, intent) ;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (altMediaPlayer != null) {
            altMediaPlayer.stop();
        }
        finish() ;
    }

    public void playSingle(int index) {
        // A locked card plays nothing; outside lock mode it opens options in content mode 1 and
        // the shop otherwise.
        if (PurchaseCheck.isLocked(
                PurchaseCheck.getState(this.globalConfig),
                globalConfig.getModeContent(), displayCount, index)) {
            if (!globalConfig.getModeLock()) {
                if (globalConfig.getModeContent() == 1) {
                    globalConfig.dialog_options(hostActivity, true);
                } else {
                    globalConfig.dialogShop(hostActivity);
                }
            }
            return ;
        }

        // After the first tap, the counter is set to 2 at 300 ms and back to 0 at 1000 ms, which
        // separates a quick second tap from a later one.
        Handler singleHandler = new Handler(); // handler for toggle off
        Runnable waitTime = new Runnable() {
            @Override
            public void run() {
                tapCounter = 2 ; // two taps up
            }
        };

        Runnable reset = new Runnable() {
            @Override
            public void run() {
                tapCounter = 0 ;
                levelUpped = false ;
            }
        };

        final Card item = items.get(index) ;
        // A different card always starts at normal speed, while each repeat on the same card
        // toggles it: tapping A, waiting a second and tapping A again plays first at 1.0 and then
        // at 0.6.
        if (lastSingleIndex != index) {
            normalSpeed = true ;
            lastSingleIndex = index ;
        } else {
            normalSpeed = !normalSpeed ;
        }
        // Cards with empty source-language text ignore taps.
        if (!item.getValue(GlobalClass.languageSourceCode()).equals("")) {
            if (tapCounter == 0) {
                Object f = getFileDescriptor(item);
                if (f == null) {
                    // Speech is skipped while text-to-speech is already talking; this path neither
                    // changes tapCounter nor schedules the timers.
                    if (!globalConfig.ttsIsSpeaking()) {
                        if (globalConfig.getModeContent() == 1) {
                            // In content mode 1, each played tap earns a point, and levelUpped
                            // records whether that point crossed a level.
                            levelUpped = ScoreTracker.addPoint() ;
                            topToolbar.progressBar.setProgress(ScoreTracker.getScore()) ;
                            topToolbar.levelText.setText(globalConfig.levelBuild()) ;
                        }
                        globalConfig.speakWords(item.getValue(GlobalClass.languageSourceCode()));
                    }
                } else {
                    MediaPlayer player ;
                    float rate ;
                    // The primary player is used when idle and the alternate when the primary is
                    // busy; if both are playing, the tap is dropped without scoring or counting.
                    if (!mediaPlayer.isPlaying()) {
                        player = mediaPlayer ;
                        if (globalConfig.getModeContent() == 1) {
                            levelUpped = ScoreTracker.addPoint() ;
                            topToolbar.progressBar.setProgress(ScoreTracker.getScore()) ;
                            topToolbar.levelText.setText(globalConfig.levelBuild()) ;
                        }
                        rate = normalSpeed ? 1.0f : 0.6f ;
                        AllFunction.mediaPlayerSetup(player, f, rate);
                    } else {
                        if (altMediaPlayer.isPlaying()) {
                            return ;
                        } else {
                            player = altMediaPlayer ;
                            if (globalConfig.getModeContent() == 1) {
                                levelUpped = ScoreTracker.addPoint() ;
                                topToolbar.progressBar.setProgress(ScoreTracker.getScore()) ;
                                topToolbar.levelText.setText(globalConfig.levelBuild()) ;
                            }
                            rate = normalSpeed ? 1.0f : 0.6f ;
                            AllFunction.mediaPlayerSetup(player, f, rate);
                        }
                    }
                    lastPlayedIndex = index ;
                    tapCounter = tapCounter + 1 ;
                    singleHandler.postDelayed(waitTime, 300);
                    singleHandler.postDelayed(reset, 1000);
                }
            } else if (tapCounter == 1) {
                // A second tap within 300 ms on the same card opens PlayActivity in action 1 at
                // that card, unless the first tap caused a level-up.
                if ((lastPlayedIndex == index) && !levelUpped) {
                    sendIntentToPlayActivity(index, 1);
                }
            } else if (tapCounter == 2){
                // Taps between 300 and 1000 ms after the first only print a line.
                System.out.println("counter == 2");
            }
        }
    }

    /**
     * playHandler reads only the Index entry, so the message code 1 has no effect there.
     */
    public void playAll(int index) {
        Message msg = new Message() ;
        msg.what = 1 ;
        Bundle b = new Bundle() ;
        b.putInt("Index", index) ;
        msg.setData(b) ;
        playHandler.sendMessage(msg);
    }

    /**
     * Returns an AssetFileDescriptor for the card's audio, or null when speech should be used or
     * nothing is found. The ocategory and ouid values win over category and uid when they are
     * non-empty. An .m4a file is tried first, then an .mp3, both under the same hashed-folder
     * layout as the card list.
     */
    public Object getFileDescriptor(Card item) {
        AssetFileDescriptor afd ;
        try {
            String category = item.getValue("ocategory") ;
            String uid = item.getValue("ouid") ;
            category = (category == null || category.equals("")) ? item.getValue("category") : category ;
            uid = (uid == null || uid.equals("")) ? item.getValue("uid") : uid ;
            AssetManager mg = this.getBaseContext().getAssets() ;
            try { // .m4a
                String path = AllFunction.md5(GlobalClass.languageSourcePath() + "/" + category + "/" + uid + ".m4a") ;
                afd = mg.openFd(path.substring(0, 1) + "/" + path) ;
                return afd ;
            } catch (FileNotFoundException ex) {
                Logger.log(ex.getMessage());
                try { // .mp3
                    String path = AllFunction.md5(GlobalClass.languageSourcePath() + "/" + category + "/" + uid + ".mp3") ;
                    afd = mg.openFd(path.substring(0, 1) + "/" + path) ;
                    return afd ;
                } catch (FileNotFoundException ex2) {
                    // If the .mp3 is missing and text-to-speech can play, null is returned at once
                    // so the caller speaks the word; otherwise the miss is logged and the method
                    // ends with null.
                    if (globalConfig.ttsEnableToPlay(hostActivity)) return null ;
                    Logger.log(ex2.getMessage());
                } catch (Exception ex3) {
                    Logger.log(ex3.getMessage());
                }
            } catch (Exception ex5) {
                Logger.log(ex5.getMessage());
                return null ;
            }
        } catch (Exception ex4) { // runtime exception
            // A debug report goes out only when online; category and uid are read again because
            // the ones above are out of scope here.
            if (AllFunction.isConnectedtoInternet(hostActivity)) {
                String category = item.getValue("ocategory") ;
                String uid = item.getValue("ouid") ;
                category = (category == null || category.equals("")) ? item.getValue("category") : category ;
                uid = (uid == null || uid.equals("")) ? item.getValue("uid") : uid ;
                Map<String, Object> keys = new HashMap<String, Object>() ;
                keys.put("function", "getFileDescriptor") ;
                keys.put("uid", uid) ;
                keys.put("category", category) ;
                keys.put("line", 763) ;
                keys.put("mode", globalConfig.getModeContent()) ;
                keys.put("level", ScoreTracker.getLevelNumber()) ;
                keys.put("XP", ScoreTracker.getTotalScore()) ;
                keys.put("appVersion", "2.8.2") ;
                globalConfig.sendDebugLog(LanguageActivity.class.getSimpleName(), ex4.toString(), keys);
            }
        }
        return null ;
    }

    public void Saved() {
        // Mode 0 is a private preferences file, and commit writes the five values synchronously on
        // the calling thread.
        SharedPreferences prefs = this.getSharedPreferences(scorePrefsName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("score", ScoreTracker.getScore());
        editor.putInt("total_score", ScoreTracker.getTotalScore());
        editor.putInt("key", globalConfig.keyCount);
        editor.putFloat("level", ScoreTracker.getLevel());
        editor.putBoolean("complete", globalConfig.getFullVersion());
        editor.commit();
    }
}
