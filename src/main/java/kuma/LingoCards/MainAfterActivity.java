/*
 * Runs the main screen of a language-card app: it loads word lists from hashed asset paths, shows
 * them in a cover flow, and opens a detail activity when a card is picked. Most interaction goes
 * through message codes on mainHandler and finishedHandler, which many listeners, adapters and the
 * shared globalState post to. Card choice, list reloads and mode changes all meet in
 * resetCoverflow, which rebuilds the adapter from the shared wordList, displayMode and
 * savedScrollPosition fields. Two sliding menus and two toolbars are built in onCreate after the
 * handlers and word list exist, because their listeners and adapters use both.
 */
package kuma.LingoCards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.firebase.auth.FirebaseAuth;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.LingoCards.Utils.TextToSpeechManager;
import kuma.lingocards.spanishmexican.R;

import unnamed.AdBannerView;
import unnamed.AdSizes;
import unnamed.AppRecord;
import unnamed.ActionBarBuilder;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.DataSourceProvider;
import unnamed.FileNameHelper;
import unnamed.ImageLoaderTask;
import unnamed.ItemListLoader;
import unnamed.LanguageCardAdapter;
import unnamed.LanguageInfo;
import unnamed.LanguageMenuAdapter;
import unnamed.PurchaseCheck;
import unnamed.ScoreTracker;
import unnamed.RatingHelper;
import unnamed.RemarkLabels;
import unnamed.SafeHandler;
import unnamed.SignInDialog;
import unnamed.SymbolLoader;

public class MainAfterActivity extends BaseActivity {
	/**
	 * Receives the numbered commands (1 to 7) that open a card, show dialogs, switch language or
	 * mode, and reload the list. It is replaced on every handlerSetup call, so code that reads
	 * this field at message time gets the current instance.
	 */
	public Handler mainHandler;
	/**
	 * Callback handler given to globalState through defineFinishedListener; onResume hands it over
	 * again so later callbacks reach this activity's current instance.
	 */
	public Handler finishedHandler;
	public Handler rightMenuHandler;
	/**
	 * Non-null only while a scroll is under way: onScrolling creates it and onScrolledToPosition
	 * clears it, and that null check keeps more than one title-polling loop from starting.
	 */
	public Handler scrollHandler;

	public ActionBarBuilder	topToolbar;
	public ActionBarBuilder	bottomToolbar;
	public SymbolLoader symbolLoader;
	public SlidingMenu slidingMenu;

	/**
	 * Name of the private preferences file that centerUpper reads the saved toolbar "height" from.
	 */
	public static String preferencesName = "Score";

	/**
	 * Set by the first settled scroll whose remark flag is true; after that, every settled scroll
	 * with the flag set jumps back to position 0.
	 */
	public boolean scrollResetDone = false;

	public FeatureCoverFlow coverFlow;
	public LanguageCardAdapter coverAdapter;
	/**
	 * Shared card list; loadSetMainImage and mainHandler codes 3 and 6 replace it, and every
	 * adapter setup and title lookup indexes into it.
	 */
	public List<AppRecord> wordList;
	public TextSwitcher lingoCardSwitcher;
	public TextSwitcher languageSwitcher;
	public Bitmap balloonBitmap;

	public TextView ratingText;

	public ImageView balloonImage;
	public ImageView facebookImage;
	public ImageView selectedLanguageImage;
	public WebView mainWebView = null;
	public WebView secondWebView = null;

	public MediaPlayer mediaPlayer;
	public Activity hostActivity;
	public GlobalClass globalState;
	public AssetManager assetManager;
	public AdBannerView adView;
	public AdRequest adRequest;
	public AlertDialog.Builder emailDialogBuilder;
	public AlertDialog aboutDialog;

	/**
	 * Index of the card to open; set from a message bundle, by randomDisplay, or to 1 by
	 * bottomReact, and read by mainHandler code 1 when its message has no data.
	 */
	public int selectedPosition;
	/**
	 * Scroll position that resetCoverflow returns to; saved just before leaving for another
	 * activity or switching language, and set to 0 on a mode change.
	 */
	public int savedScrollPosition;
	/**
	 * Value from AllFunction.mainDisplay for the current level and list; passed to the adapter and
	 * to randomDisplay, and a change in it after returning from a card forces the handlers and
	 * cover flow to be rebuilt.
	 */
	public int displayMode = 0;
	/**
	 * Guard for mainHandler code 1: while it is 1, more open-card messages are ignored; it goes
	 * back to 0 on the no-network toast path and when request 1 returns a result.
	 */
	public int busyFlag = 0;

	public final String logTag = MainAfterActivity.class.getSimpleName();

	public TextView lingoCardWord;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Lifecycle trace printed to standard output, like the other "M:" lines below.
		System.out.println("M:onCreate");
		super.onCreate(savedInstanceState);

		hostActivity = this;
		assetManager = getAssets();
		// Initialization must come first: every later step reads screen metrics, language and mode
		// settings from the returned globalState.
		globalState = AllFunction.Initialization(this, 1);

		setContentView(R.layout.activity_main);

		lingoCardSwitcher = (TextSwitcher) findViewById(R.id.Lingocard);
		facebookImage = (ImageView) findViewById(R.id.fb);
		ratingText= (TextView) findViewById(R.id.Rating);
		languageSwitcher = (TextSwitcher) findViewById(R.id.selected_language);

		// Display the markIcon: 1. by facebook 2. by rating.
		if (( ScoreTracker.getScore() >100)&&!GlobalClass.multipleOrNot()){
			facebookImage.setVisibility(View.INVISIBLE);
			ratingText.setVisibility(View.VISIBLE);
		} else {
			facebookImage.setVisibility(View.VISIBLE);
			ratingText.setVisibility(View.INVISIBLE);
		}

		// Attaches click handlers to both views, so each works whichever one is visible.
		Facebook();
		// Fills wordList and displayMode before the cover flow adapter is set up below, which
		// reads both.
		loadSetMainImage(GlobalClass.languageSourcePath(), globalState.getModeContent(), globalState.getHelper(), GlobalClass.multipleOrNot());

		globalState.setMetrics(this);

		facebookImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Icon width is 55% of the screen and height follows by 49/267; for a 1080 px wide screen
		// that is 594 by 109 px.
		int markIconWidth = 55*globalState.screenWidth/100;
		int markIconHeight = markIconWidth*49/267;
		facebookImage.getLayoutParams().width = markIconWidth;
		facebookImage.getLayoutParams().height = markIconHeight;
		ratingText.setTextSize(globalState.screenDp / 15f);

		// Load the balloon icon of the current language.
		balloonImage = (ImageView)findViewById(R.id.balloon);
		// Balloon assets are named "<language>_balloon.png"; onActivityResult relies on this
		// suffix to recover the language code from a returned file name.
		String balloonIconImageName = "balloon/"+globalState.language+"_balloon.png";
		try {
			InputStream balloonIconImagePath = assetManager.open(balloonIconImageName);
			balloonBitmap = BitmapFactory.decodeStream(balloonIconImagePath);
			balloonImage.setImageBitmap(balloonBitmap);
			balloonIconImagePath.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final Animation balloonAnimation;
		balloonAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_balloon);
		balloonImage.startAnimation(balloonAnimation);
		// Starting the animation again when it ends makes the balloon loop for as long as the
		// activity lives.
		balloonAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				balloonImage.startAnimation(balloonAnimation);
			}
		});

		balloonImage.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										Intent i = new Intent(getBaseContext(),MotherLanguageActivity.class);
										Bundle bundle = new Bundle();
										i.putExtras(bundle);
										// The scroll position is saved before leaving so
										// resetCoverflow can return to the same card when request
										// 2 comes back.
										savedScrollPosition = coverFlow.getScrollPosition();
										startActivityForResult(i, 2);
									}
								}
		);

		// The switcher calls this factory for each child it needs; the text size scales with
		// screenDp, so setMetrics must already have run.
		lingoCardSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView myText = (TextView) LayoutInflater.from(MainAfterActivity.this).inflate(R.layout.title, null);
				myText.setTextSize(globalState.screenDp / 12f);
				myText.setTextColor(Color.WHITE);
				myText.setTypeface(null, Typeface.BOLD);
				myText.setShadowLayer(2, 5, 5, Color.BLACK);
				return myText;
			}
		});

		languageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView myText = (TextView) LayoutInflater.from(MainAfterActivity.this).inflate(R.layout.title, null);
				myText.setTextSize(globalState.screenDp / 14f);
				myText.setTextColor(Color.WHITE);
				myText.setTypeface(null, Typeface.BOLD);
				myText.setShadowLayer(2, 5, 5, Color.GRAY);
				return myText;
			}
		});
		languageSwitcher.setText(GlobalClass.languageSourceTitle());

		// Handlers must exist before SymbolLoader and the adapter below are built, since both are
		// given mainHandler.
		handlerSetup();

		if (!GlobalClass.multipleOrNot()){
			// Opens the in-app billing connection only in the single-language build.
			globalState.IAB_connection(hostActivity);
		}

		//coverflow for main display.
		coverAdapter = new LanguageCardAdapter(this);
		symbolLoader = new SymbolLoader(mainHandler);
		coverAdapter.setup(globalState, wordList, mainHandler, displayMode);
		coverFlow = (FeatureCoverFlow)findViewById(R.id.coverflow);
		// For a 1080 px wide screen the covers are 691 px high (640/1000 of the width) and 432 px
		// wide.
		coverFlow.setCoverHeight(640*globalState.screenWidth/1000);	// coverheight 64% of globalState.screenWidth
		coverFlow.setCoverWidth(40 * globalState.screenWidth / 100);				// coverwidth 40% of globalState.screenWidth

		coverFlow.setAdapter(coverAdapter);
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});
		coverFlow.scrollToPosition(0);
		// While the user drags, titleUpdater refreshes the title every 200 ms; once a position
		// settles, the title is set one last time and polling stops.
		coverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
			@Override
			public void onScrolling() {
				if ( scrollHandler == null ) {
					scrollHandler = new Handler();
					scrollHandler.post(titleUpdater);
				}
			}

			@Override
			public void onScrolledToPosition(int i) {
				// formatRemark returns the title text plus a flag; the flag decides whether the
				// flow jumps back to the first card.
				Pair<String,Boolean> remark =  RemarkLabels.formatRemark(hostActivity, wordList.get(i), globalState.getHelper());

				lingoCardSwitcher.setText(remark.first);
				if ( remark.second && scrollResetDone )
					coverFlow.scrollToPosition(0);
				else if ( remark.second )
					scrollResetDone = true;
				if ( scrollHandler != null ) {
					scrollHandler.removeCallbacks(titleUpdater);
					scrollHandler = null;
				}
			}
		});

		// Builds the row of language symbols before lingoCardWord is sized, using the symbolLoader
		// created above.
		languageTransfer(assetManager);

		lingoCardWord = (TextView) findViewById(R.id.LingoCard_Word);
		lingoCardWord.setTextSize(globalState.screenDp / 12f);
		lingoCardWord.setText(R.string.company);

		// Create an ad.
		adView = new AdBannerView(this);

		// The banner is added to the layout and loaded only when there is a connection and ads are
		// not turned off.
		if ( AllFunction.isConnectedtoInternet(this) && !globalState.getAdNotShow()) {
			FrameLayout framelayout = (FrameLayout) findViewById(R.id.adView_layout);

			adView.setAdUnitId(globalState.getS(R.string.pubid));
			adView.setAdSize(AdSizes.BANNER);

			// Initiate a generic request to load it with an ad
			adRequest = new AdRequest.Builder().build();

			framelayout.addView(adView);
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
		// lingoCardWord must already be found, because this call toggles it against the banner.
		displayAdView();

		String gPlayLink = "market://details?id=" + this.getPackageName(); // From Google Play.
		if (getResources().getBoolean(R.bool.irater))
		{
			// Passes the store details link built from the package name, plus whether the score is
			// over 100.
			RatingHelper.appLaunched(this, globalState.getS(R.string.app_name), (gPlayLink), ( ScoreTracker.getScore() >100));
		}

		//SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The content keeps a third of the screen width visible when a menu is open; for 1080 px
		// that is 360 px.
		slidingMenu.setBehindOffset(globalState.screenWidth / 3);
		// LEFT_RIGHT uses both a primary and a secondary menu, which are set just below.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		// The right menu gets the multiple-language flag, which changes its title and adapter; the
		// left menu reuses the balloon bitmap loaded above.
		View rightSlg = rightSlidingView(GlobalClass.multipleOrNot());
		slidingMenu.setSecondaryMenu(rightSlg);
		View leftSlg = leftSlidingView(balloonBitmap);
		slidingMenu.setMenu(leftSlg);

		slidingMenu.setFadeDegree(0.95f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

		CreateTopToolbar();
		// Needs globalState.getAlphabetOrNot, which loadSetMainImage set, to decide whether the
		// fourth mode button is enabled.
		CreateBottomToolbar(globalState.getAlphabetOrNot(), GlobalClass.multipleOrNot());

		mainWebView = (WebView) findViewById(R.id.webview);
		secondWebView= (WebView) findViewById(R.id.webview2);

		// Offline, both fields keep the plain views from the layout; online, they are replaced by
		// whatever webViewInit returns.
		if (AllFunction.isConnectedtoInternet(hostActivity))
		{
			mainWebView = globalState.webViewInit(hostActivity, mainWebView, true);
			secondWebView = globalState.webViewInit(hostActivity, secondWebView, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		System.out.println("M:onActivityResult");

		// Only non-cancelled results that carry an intent are handled; resultCode 0 is the
		// platform's cancel value.
		if ( (resultCode != 0) && (intent != null) )
			switch (requestCode) {
				// Request 1 comes back from LanguageActivity, started by
				// sendLanguageActivityIntent.
				case 1:
					centerUpper();

					// Clears the guard set by mainHandler code 1 so another card can be opened.
					busyFlag = 0;
					topToolbar.progressBar.setProgress(ScoreTracker.getProgress());
					topToolbar.updateProgressMax();
					topToolbar.infoText.setText(globalState.levelBuild());

					boolean purchaseSignal = intent.getBooleanExtra("Purchase_Signal",false);
					int previousMode = displayMode;
					displayMode = AllFunction.mainDisplay(ScoreTracker.getLevelNumber(), wordList);
					// Handlers and cover flow are rebuilt only when the display mode changed or a
					// purchase was flagged; otherwise the current cards stay as they are.
					if ( (previousMode != displayMode) || purchaseSignal) {
						handlerSetup();	//re-setup
						// Update the list view and message list in mainactivity
						resetCoverflow();
					}

					break;
				// Request 2 comes back from MotherLanguageActivity, started from the balloon or
				// the left menu image.
				case 2:
					String returnedMotherLanguage = intent.getStringExtra("language");
					if ( returnedMotherLanguage != null) {
						// Strips the 12-character "_balloon.png" suffix; for example
						// "en_balloon.png" gives the language "en".
						globalState.language = returnedMotherLanguage.substring(0, returnedMotherLanguage.length() - 12);
						String bitmapPath = "balloon/" + returnedMotherLanguage;
						try {
							InputStream inputStream = assetManager.open(bitmapPath);
							Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							balloonImage.setImageBitmap(bitmap);
							selectedLanguageImage.setImageBitmap(bitmap);

							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						resetCoverflow();
					}
					// The right menu is rebuilt even when no language came back, because its
					// adapter is created with globalState.language.
					View rightSlg = rightSlidingView(GlobalClass.multipleOrNot());
					slidingMenu.setSecondaryMenu(rightSlg);

					break;
			}

	}

	@SuppressLint("HandlerLeak")
	public void handlerSetup() {

		finishedHandler = new SafeHandler(this) {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// Codes 1 and 2 only rebuild the cover flow from the current list.
					case 1:
					case 2:
						resetCoverflow();
						break;
					case 3:
						try {
							// ActivityNotFoundException is caught so a device with no mail app
							// does not crash when the chooser is started.
							startActivity(Intent.createChooser(globalState.sendEmail(), "Send mail..."));
						} catch (ActivityNotFoundException exception) {
							//do nothing
						}
						break;
					case 4:
						topToolbar.infoText.setText(globalState.levelBuild());
						break;
					// Code 5 opens a card with an empty message, so mainHandler reuses
					// selectedPosition and marks the opening as a temporary unlock.
					case 5:
						mainHandler.sendEmptyMessage(1);
						break;
				}
			}
		};
		globalState.defineFinishedListener(finishedHandler);

		mainHandler = new SafeHandler(this){

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1: {
						// Drops further open requests until the guard is cleared, so repeated taps
						// start LanguageActivity only once.
						if (busyFlag == 0) {
							busyFlag = 1;

							Bundle bundle = msg.getData();
							// An empty bundle means the sender already set selectedPosition, as
							// the magic button and finishedHandler code 5 do; otherwise the bundle
							// gives the tapped position.
							selectedPosition = bundle.isEmpty() ? selectedPosition : bundle.getInt("position");

							// The same empty-bundle test decides the TmpUnlock extra: true only
							// for the data-less open requests above.
							boolean tmpUnlock = bundle.isEmpty();

							AppRecord aw = wordList.get(selectedPosition);
							double level = aw.getLevel();// Get the level_condition in the map to transfer to LanguageActivity.

							// Words marked "no voice" need network speech when speech is
							// network-only; offline, a toast is shown instead of opening the card.
							if (aw.get("remarks").contains("no voice") && (globalState.getTTSStatus() == TextToSpeechManager.STATUS_NETWORK_ONLY) && !AllFunction.isConnectedtoInternet(hostActivity)) {
								Toast.makeText(hostActivity, getString(R.string.NSLS_INTERNET_IS_REQUIRED), Toast.LENGTH_SHORT).show();
								busyFlag = 0;
							} else {
								String word = aw.get("key");
								AssetFileDescriptor descriptor = null;

								mediaPlayer = new MediaPlayer();

								String sourcePath = GlobalClass.languageSourcePath();
								String itemSoundPath;
								try {
									//check m4a (AAC)
									String itemSoundFileName = AllFunction.md5(sourcePath + "/" + word + "/0.m4a");
									itemSoundPath  = itemSoundFileName.substring(0, 1) + "/" + itemSoundFileName;
									descriptor = assetManager.openFd(itemSoundPath);
								} catch (FileNotFoundException e) {
									try {
										//if m4a not match, check mp3
										String itemSoundFileName = AllFunction.md5(sourcePath + "/" + word + "/0.mp3");
										itemSoundPath  = itemSoundFileName.substring(0, 1) + "/" + itemSoundFileName;
										descriptor = assetManager.openFd(itemSoundPath);
									} catch (FileNotFoundException e_1) {
										//if both not match, try to build text2speech
										if (globalState.ttsEnableToPlay(hostActivity)) {
											String codeOfWordsSource = GlobalClass.languageSourceCode();
											String wordToSpeak = aw.get(codeOfWordsSource);
											globalState.speakWords(wordToSpeak);
										}
									} catch (Exception e_2) {
										Log.i(logTag, "Error with " + e_2.getMessage());
									}
								} catch (Exception e) {
									Log.i(logTag, "Error with " + e.getMessage());
								}
								// Called whether or not a file was found; descriptor is null when
								// both lookups failed.
								AllFunction.mediaPlayerSetup(mediaPlayer, descriptor, 1.0f);

								sendLanguageActivityIntent(word, level, tmpUnlock);
							}
						}
					}
					break;
					case 2:
						// Nothing happens while the mode is locked; in mode 1 the tapped position
						// opens the options dialog, and in other modes a random card is chosen and
						// the shop dialog is shown.
						if (!globalState.getModeLock()) {
							if (globalState.getModeContent() == 1) {
								Bundle bundle = msg.getData();
								selectedPosition = bundle.getInt("position");
								globalState.dialog_options(hostActivity, true);
							} else {
								selectedPosition = AllFunction.randomDisplay(wordList, displayMode);
								globalState.dialogShop(hostActivity);
							}
						}
						break;
					// Code 3 is a language switch forwarded by the right menu with the new code
					// and path in its data; the scroll position is saved first so the flow can
					// return to it.
					case 3: {
						savedScrollPosition = coverFlow.getScrollPosition();

						Bundle bundle = msg.getData();
						String selectLanguageCode = bundle.getString("selectLanguageCode");
						String selectLanguagePath = bundle.getString("selectLanguagePath");
						globalState.setSource(new String[]{selectLanguageCode, selectLanguagePath});

						// The first language entry whose code matches gives the title shown; if
						// none matches, the old title stays.
						for (LanguageInfo languageInfo : globalState.getLanguages()) {
							if ( languageInfo.get("code").equals(selectLanguageCode) ) {
								languageSwitcher.setText(languageInfo.get("title"));
								break;
							}
						}

						// Reloads every list for the new language and sets the alphabet flag that
						// the check below reads.
						loadSetMainImage( selectLanguagePath, globalState.getModeContent(), globalState.getHelper(), GlobalClass.multipleOrNot());

						// Fall back to mode 1 when the new set has no alphabet list.
						if ((globalState.getAlphabetOrNot() == false) && (globalState.getModeContent() == 4)) {
							globalState.setModeContent(1);
							// bottomReact only queues code 6, so that reload runs after this case
							// ends and then sets the scroll position back to 0.
							bottomReact(1, globalState.getAlphabetOrNot());
						}

						// Takes the list back from globalState's store rather than the field
						// loadSetMainImage set, so both follow the stored list for the current
						// mode.
						wordList = globalState.getConcurrentMap();

						displayMode = AllFunction.mainDisplay( ScoreTracker.getLevelNumber(), wordList);
						resetCoverflow();
						// Rebinds the bottom buttons because the alphabet flag, captured by their
						// listeners, may have changed with the language.
						buttomToolbarUpdate(globalState.getModeContent(), globalState.getAlphabetOrNot());
					}
					break;
					// Code 4 only changes the shown language title; the list and mode stay as they
					// are.
					case 4: {
						Bundle bundle = msg.getData();
						String selectLanguageCode = bundle.getString("selectLanguageCode");

						for (LanguageInfo languageInfo : globalState.getLanguages()) {
							if (languageInfo.get("code").equals(selectLanguageCode)) {
								languageSwitcher.setText(languageInfo.get("title"));
								break;
							}
						}
					}
					break;
					case 5:
						languageSwitcher.setText(GlobalClass.languageSourceTitle());
						break;
					// Code 6 follows a mode change from bottomReact: it starts again at the first
					// position with the list stored for the new mode.
					case 6: {
						savedScrollPosition = 0;
						wordList = globalState.getConcurrentMap();

						displayMode = AllFunction.mainDisplay(ScoreTracker.getLevelNumber(), wordList);
						resetCoverflow();
						displayAdView();
					}
					break;
					// Code 7 comes from the magic button while the app is locked: it picks a
					// random card and shows the ads request dialog instead of opening it.
					case 7:
						selectedPosition = AllFunction.randomDisplay(wordList, displayMode);
						globalState.dialog_ads_request(hostActivity, false, AllFunction.isConnectedtoInternet(hostActivity), 1);
						break;

				}
			}
		};

	}

	// Refreshes the card title while the cover flow is scrolling.
	public final Runnable titleUpdater = new Runnable() {
		public void run() {
			int i = coverFlow.getScrollPosition();
			Pair<String,Boolean> header =  RemarkLabels.formatRemark(hostActivity, wordList.get(i), globalState.getHelper());

			lingoCardSwitcher.setText(header.first);
			scrollHandler.postDelayed(MainAfterActivity.this.titleUpdater, 200);
		}
	};

	/**
	 * Adds the symbol layout for the current app language group and gives its image views to
	 * symbolLoader; each branch inflates its layout before looking up views, because the symbol
	 * views exist only inside it.
	 */
	public void languageTransfer(AssetManager assetManager) {
		RelativeLayout languageLayout = (RelativeLayout) findViewById(R.id.other_language);
		if (GlobalClass.multipleOrNot()) {
			// Shared symbol spacing is 9/80 of the screen width (121 px on a 1080 px screen); the
			// apac, cee, samea and ling groups use their own widths instead.
			int default_width = 9*globalState.screenWidth/80;
			if (GlobalClass.appLanguageCode.equals("apac")) {
				// A tenth-ish share of the width: 10*1080/99 gives 109 px.
				int apacPixelGap = 10*globalState.screenWidth/99;
				languageLayout.addView(View.inflate(this, R.layout.building_apac, null));

				symbolLoader.setApacSymbols(
						(ImageView)findViewById(R.id.symbol_ja),
						(ImageView)findViewById(R.id.symbol_ko),
						(ImageView)findViewById(R.id.symbol_zh_cn),
						(ImageView)findViewById(R.id.symbol_zh_tw),
						(ImageView)findViewById(R.id.symbol_zh_hk),
						(ImageView)findViewById(R.id.symbol_th),
						(ImageView)findViewById(R.id.symbol_vi),
						(ImageView)findViewById(R.id.symbol_id),
						(ImageView)findViewById(R.id.symbol_nan_TW),
						(ImageView)findViewById(R.id.symbol_hak)
				);
				symbolLoader.loadApacImages(assetManager);
				symbolLoader.setApacWidth(apacPixelGap);
				symbolLoader.bindApacSymbols(this.getPackageName(), hostActivity);
			}
			else if (GlobalClass.appLanguageCode.equals("neur")) {
				languageLayout.addView(View.inflate(this, R.layout.building_neur, null));

				symbolLoader.setNeurSymbols(
						(ImageView)findViewById(R.id.symbol_sv),
						(ImageView)findViewById(R.id.symbol_no),
						(ImageView)findViewById(R.id.symbol_fi),
						(ImageView)findViewById(R.id.symbol_da),
						(ImageView)findViewById(R.id.symbol_lv),
						(ImageView)findViewById(R.id.symbol_is),
						(ImageView)findViewById(R.id.symbol_cy)
				);
				symbolLoader.loadNeurImages(assetManager);
				symbolLoader.setNeurWidth(default_width);
				symbolLoader.bindNeurSymbols(this.getPackageName(), hostActivity);
			}
			else if (GlobalClass.appLanguageCode.equals("wse")) {
				languageLayout.addView(View.inflate(this, R.layout.building_wse, null));

				symbolLoader.setWseSymbols(
						(ImageView)findViewById(R.id.symbol_fr),
						(ImageView)findViewById(R.id.symbol_en),
						(ImageView)findViewById(R.id.symbol_en_US),
						(ImageView)findViewById(R.id.symbol_de),
						(ImageView)findViewById(R.id.symbol_it),
						(ImageView)findViewById(R.id.symbol_es),
						(ImageView)findViewById(R.id.symbol_es_MX),
						(ImageView)findViewById(R.id.symbol_ca),
						(ImageView)findViewById(R.id.symbol_nl),
						(ImageView)findViewById(R.id.symbol_pt),
						(ImageView)findViewById(R.id.symbol_pt_PT)
				);
				symbolLoader.loadWseImages(assetManager);
				symbolLoader.setWseWidth(default_width);
				symbolLoader.bindWseSymbols(this.getPackageName(), hostActivity);
			}
			else if (GlobalClass.appLanguageCode.equals("cee")) {
				// One eleventh of the width: 98 px on a 1080 px screen.
				int ceePixelGap = globalState.screenWidth/11;
				languageLayout.addView(View.inflate(this, R.layout.building_cee, null));

				symbolLoader.setCeeSymbols(
						(ImageView)findViewById(R.id.symbol_ru),
						(ImageView)findViewById(R.id.symbol_pl),
						(ImageView)findViewById(R.id.symbol_bs),
						(ImageView)findViewById(R.id.symbol_hu),
						(ImageView)findViewById(R.id.symbol_cs),
						(ImageView)findViewById(R.id.symbol_sk),
						(ImageView)findViewById(R.id.symbol_el),
						(ImageView)findViewById(R.id.symbol_ro),
						(ImageView)findViewById(R.id.symbol_sq),
						(ImageView)findViewById(R.id.symbol_hr),
						(ImageView)findViewById(R.id.symbol_sr),
						(ImageView)findViewById(R.id.symbol_mk)
				);
				symbolLoader.loadCeeImages(assetManager);
				symbolLoader.setCeeWidth(ceePixelGap);
				symbolLoader.bindCeeSymbols(this.getPackageName(), hostActivity);
			}
			else if (GlobalClass.appLanguageCode.equals("samea")) {
				// One ninth of the width: 120 px on a 1080 px screen.
				int samePixelGap = globalState.screenWidth/9;
				languageLayout.addView(View.inflate(this, R.layout.building_samea, null));

				symbolLoader.setSameaSymbols(
						(ImageView)findViewById(R.id.symbol_tr),
						(ImageView)findViewById(R.id.symbol_ar_ae),
						(ImageView)findViewById(R.id.symbol_ar_eg),
						(ImageView)findViewById(R.id.symbol_hi),
						(ImageView)findViewById(R.id.symbol_sw),
						(ImageView)findViewById(R.id.symbol_bn),
						(ImageView)findViewById(R.id.symbol_hy),
						(ImageView)findViewById(R.id.symbol_af),
						(ImageView)findViewById(R.id.symbol_ta)
				);
				symbolLoader.loadSameaImages(assetManager);
				symbolLoader.setSameaWidth(samePixelGap);
				symbolLoader.bindSameaSymbols(this.getPackageName(), hostActivity);
			}
			else if (GlobalClass.appLanguageCode.equals("ling")) {
				// One eighth of the width: 135 px on a 1080 px screen.
				int lingPixelGap = globalState.screenWidth/8;
				languageLayout.addView(View.inflate(this, R.layout.building_ling, null));

				symbolLoader.setLingSymbols(
						(ImageView)findViewById(R.id.symbol_la),
						(ImageView)findViewById(R.id.symbol_eo)
				);
				symbolLoader.loadLingImages(assetManager);
				symbolLoader.setLingWidth(lingPixelGap);
				symbolLoader.bindLingSymbols(this.getPackageName(), hostActivity);
			}
		} else {
			int default_width = globalState.screenWidth/6;

			languageLayout.addView(View.inflate(this, R.layout.building_single, null));
			symbolLoader.setSingleSymbols(
					(ImageView)findViewById(R.id.symbol_ja),
					(ImageView)findViewById(R.id.symbol_fr),
					(ImageView)findViewById(R.id.symbol_en),
					(ImageView)findViewById(R.id.symbol_de),
					(ImageView)findViewById(R.id.symbol_zh_cn),
					(ImageView)findViewById(R.id.symbol_zh_tw),
					(ImageView)findViewById(R.id.symbol_ko),
					(ImageView)findViewById(R.id.symbol_zh_hk),
					(ImageView)findViewById(R.id.symbol_tr),
					(ImageView)findViewById(R.id.symbol_es),
					(ImageView)findViewById(R.id.symbol_nl),
					(ImageView)findViewById(R.id.symbol_pt),
					(ImageView)findViewById(R.id.symbol_sv),
					(ImageView)findViewById(R.id.symbol_it),
					(ImageView)findViewById(R.id.symbol_pl)
			);
			symbolLoader.loadSingleImages(assetManager);
			symbolLoader.setSingleWidth(default_width);
			symbolLoader.bindSingleSymbols(this.getPackageName(), hostActivity);
			TextView moreApps = (TextView)findViewById(R.id.more_apps);
			moreApps.setTextSize(globalState.screenDp / 33);
			moreApps.setTypeface(null, Typeface.BOLD);
		}

	}


	@SuppressLint("HandlerLeak")
	public View rightSlidingView(boolean mark) {

		ListView listView_RightSlidingMenu;

		LayoutInflater inflater = (LayoutInflater)   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rightSlidingView = inflater.inflate(R.layout.slidingmenu_right, null);

		TextView title= (TextView) rightSlidingView.findViewById(R.id.sliding_title);
		if (mark) title.setText("More Languages");
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		title.setTextSize(globalState.screenDp/17);
		title.setTypeface(null, Typeface.BOLD);

		listView_RightSlidingMenu = (ListView)rightSlidingView.findViewById(R.id.sliding_listview);
		rightMenuHandler = new SafeHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;

				// Code 1 only closes the menu, code 2 forwards the chosen language's data to
				// mainHandler as code 3 and closes it, and any other code returns without touching
				// the menu.
				switch (what) {
					case 1:
						break;
					case 2:
						// A new Message carries the copied data, so the forwarded command does not
						// depend on the incoming message once this method returns.
						Message message = new Message();
						message.what = 3;
						message.setData(msg.getData());
						mainHandler.sendMessage(message);
						break;
					default:
						return;
				}
				slidingMenu.toggle();

			}
		};

		listView_RightSlidingMenu.setAdapter(new LanguageMenuAdapter(hostActivity, getAssets(), globalState.language, globalState.screenWidth, globalState.screenDp, rightMenuHandler, mark));

		return  rightSlidingView;
	}

	/**
	 * Builds the left menu from fixed-size frames and icons; sizes come from screen width and
	 * height, so setMetrics must have run first.
	 */
	public View leftSlidingView(Bitmap bm) {
		LayoutInflater inflater = (LayoutInflater)   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View leftSlidingView = inflater.inflate(R.layout.slidingmenu_left, null);

		TextView title= (TextView) leftSlidingView.findViewById(R.id.sliding_title);
		title.setTextSize(globalState.screenDp / 17);
		title.setTypeface(null, Typeface.BOLD);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				about();
			}
		});

		ImageView surByImage= (ImageView) leftSlidingView.findViewById(R.id.surronding);
		// Stored in a field so onActivityResult can swap in the new balloon bitmap after a
		// language change.
		selectedLanguageImage= (ImageView) leftSlidingView.findViewById(R.id.selected_language);
		selectedLanguageImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(getBaseContext(),MotherLanguageActivity.class);
				Bundle bundle = new Bundle();
				i.putExtras(bundle);
				savedScrollPosition = coverFlow.getScrollPosition();
				startActivityForResult(i, 2);
			}
		});

		ViewGroup.LayoutParams params;
		params = surByImage.getLayoutParams();
		params.height = globalState.screenWidth /3;
		params.width = globalState.screenWidth /3;
		surByImage.setLayoutParams(params);

		params = selectedLanguageImage.getLayoutParams();
		params.height = globalState.screenWidth /4;
		params.width = globalState.screenWidth /4;
		selectedLanguageImage.setLayoutParams(params);

		selectedLanguageImage.setImageBitmap(bm);

		// Type 1 frames are square and type 2 frames are short; see settingsSlidingFrame.
		settingsSlidingFrame(leftSlidingView, R.id.star, 1);
		ImageView star_image = settingsSlidingImage(leftSlidingView, R.id.image_star);
		// Rating is offered only in the single-language build; in the multiple build the star
		// stays in the layout but is hidden.
		if (!GlobalClass.multipleOrNot()) {
			star_image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					clickRating();
				}
			});
		}else{
			star_image.setVisibility(View.INVISIBLE);
		}

		settingsSlidingFrame(leftSlidingView, R.id.shop, 2);
		ImageView shop_image = settingsSlidingImage(leftSlidingView, R.id.image_shop);
		shop_image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				globalState.dialogShop(hostActivity);
			}
		});

		settingsSlidingFrame(leftSlidingView, R.id.comment, 1);
		ImageView comment_image = settingsSlidingImage(leftSlidingView, R.id.image_comment);
		comment_image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "Good APP assisting learning a lot.");

				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + hostActivity.getPackageName());

				startActivity(Intent.createChooser(share, "Share via"));
			}
		});

		settingsSlidingFrame(leftSlidingView, R.id.question, 2);
		ImageView question_image = settingsSlidingImage(leftSlidingView, R.id.image_question);
		question_image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tutorial();
			}
		});

		View topReference = leftSlidingView.findViewById(R.id.top_reference);
		ViewGroup.LayoutParams paramsReference = topReference.getLayoutParams();
		// The two reference views each take half the screen height and a third of its width.
		paramsReference.height = globalState.screenHeight / 2;
		paramsReference.width = globalState.screenWidth/3;
		topReference.setLayoutParams(paramsReference);

		View bottomReference = leftSlidingView.findViewById(R.id.bottom_reference);
		paramsReference = bottomReference.getLayoutParams();
		paramsReference.height = globalState.screenHeight / 2;
		paramsReference.width = globalState.screenWidth/3;
		bottomReference.setLayoutParams(paramsReference);

		settingsSlidingFrame(leftSlidingView, R.id.mail, 1);
		settingsSlidingImage(leftSlidingView, R.id.image_mail).setOnClickListener(v -> sendEmail());

		settingsSlidingFrame(leftSlidingView, R.id.facebook, 1);
		settingsSlidingImage(leftSlidingView, R.id.image_facebook).setOnClickListener(v -> {
			Uri uri = Uri.parse("https://www.facebook.com/exampleapp?fref=ts");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		});

		TextView privacyPolicyTextView = (TextView) leftSlidingView.findViewById(R.id.privacyPolicy);
		privacyPolicyTextView.setTextSize(globalState.screenDp/ 30f);
		privacyPolicyTextView.setOnClickListener(v -> {
			Uri uri = Uri.parse("https://apps.example/privacy-policy/");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		});

		TextView versionTextView = (TextView) leftSlidingView.findViewById(R.id.versionInfo);
		// Formats a fixed two-line label from literal version and build values.
		versionTextView.setText(String.format("FlashDeck\nv%s-%s", "2.8.2", 243));
		versionTextView.setTextSize(globalState.screenDp / 25f);

		return leftSlidingView;
	}

	/**
	 * Sizes a menu frame to a third of the screen width; type 1 is square with a fifth-width
	 * padding on every side, and any other type is a fifth of the width high with side padding
	 * only. For 1080 px, type 1 is 360x360 with 72 px padding, and type 2 is 360x216 with 72 px
	 * left and right.
	 */
	public void settingsSlidingFrame(View slidingView, int R_id, int type) {
		FrameLayout frame = (FrameLayout) slidingView.findViewById(R_id);
		ViewGroup.LayoutParams paramsLayout = frame.getLayoutParams();
		paramsLayout.width = globalState.screenWidth/ 3;
		if (type==1){
			paramsLayout.height = globalState.screenWidth / 3;
			int padding = paramsLayout.width / 5;
			frame.setPadding(padding, padding, padding, padding);
		} else {
			paramsLayout.height = globalState.screenWidth/ 5;
			int padding = paramsLayout.width/5;
			frame.setPadding(padding,0,padding, 0);
		}
		frame.setLayoutParams(paramsLayout);
	}

	/**
	 * Makes the icon square at a fifth of the screen width (216 px on 1080 px) and returns it so
	 * callers can attach a listener.
	 */
	public ImageView settingsSlidingImage(View slidingView, int R_id) {
		ImageView image = (ImageView) slidingView.findViewById(R_id);
		ViewGroup.LayoutParams paramsLayout = image.getLayoutParams();
		paramsLayout.height = paramsLayout.width =globalState.screenWidth/5;
		image.setLayoutParams(paramsLayout);
		return image;
	}

	/**
	 * Gives the mark icon a listener that opens the external page and the rating label a listener
	 * that starts rating; onCreate shows only one of the two.
	 */
	public void Facebook() {
		OnClickListener facebookListener = new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("https://www.facebook.com/exampleapp?fref=ts");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri) ;
				startActivity(intent);
				}
		};
		facebookImage.setOnClickListener(facebookListener);

		OnClickListener ratingListener = new OnClickListener() {
			public void onClick(View v) {
				clickRating();
			}
		};
		ratingText.setOnClickListener(ratingListener);

	}

	public void CreateTopToolbar() {
		topToolbar = new ActionBarBuilder(hostActivity, 1, globalState);
		topToolbar.leftFirstButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				slidingMenu.toggle();
			}
		});
		topToolbar.rightFirstButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { slidingMenu.showSecondaryMenu(true); }
		});
		topToolbar.rightSecondButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				globalState.dialog_video(hostActivity, AllFunction.isConnectedtoInternet(hostActivity));
			}
		});
		// The progress bar and level text appear only in mode 1, matching what bottomReact does on
		// later mode changes.
		topToolbar.progressBar.setVisibility( (globalState.getModeContent() == 1) ? View.VISIBLE : View.INVISIBLE );
		topToolbar.infoText.setVisibility( (globalState.getModeContent() == 1) ? View.VISIBLE : View.INVISIBLE );
	}

	public void CreateBottomToolbar(boolean alphabetPool, boolean masterPropose) {
		// Passes 5 instead of 4 to the toolbar builder when an alphabet list exists or in the
		// multiple-language build.
		bottomToolbar = new ActionBarBuilder(hostActivity, (alphabetPool || masterPropose) ?  5 : 4, globalState, R.id.toolbar_bottom);
		buttomToolbarUpdate(globalState.getModeContent(), alphabetPool);
	}

	/**
	 * Listeners are attached again on each call because they capture alphabetPool; the button for
	 * the current mode is dimmed to 0.25 alpha to mark it.
	 */
	public void buttomToolbarUpdate(int mode, boolean alphabetPool) {

		bottomToolbar.leftFirstButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { bottomReact(1, alphabetPool); }
		});
		bottomToolbar.basicButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { bottomReact(3, alphabetPool); }
		});
		View leftSecondButtonView = bottomToolbar.leftSecondButton;
		// The fourth-mode button is usable only when an alphabet list loaded; otherwise it is made
		// fully transparent and not clickable.
		if ( alphabetPool ) {
			leftSecondButtonView.setAlpha(0.5f);
			bottomToolbar.leftSecondButton.setClickable(true);
			bottomToolbar.leftSecondButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) { bottomReact(4, alphabetPool); }
			});
		} else if ( leftSecondButtonView != null ) {
			leftSecondButtonView.setAlpha(0f);
			bottomToolbar.leftSecondButton.setClickable(false);
		}
		bottomToolbar.rightSecondButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { bottomReact(2, alphabetPool); }
		});
		bottomToolbar.rightFirstButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Toggles the main web view between visible and invisible; the back key also hides
				// it when visible.
				mainWebView.setVisibility((mainWebView.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE );
			}
		});
		bottomToolbar.magicButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Locked apps get the ads request dialog through code 7; unlocked apps pick a
				// random card and open it with an empty code 1 message.
				if ( !PurchaseCheck.isUnlocked(globalState)) {
                    mainHandler.sendEmptyMessage(7);
				} else {
					selectedPosition = AllFunction.randomDisplay(wordList, displayMode);
                    mainHandler.sendEmptyMessage(1);
                }
			}
		});

		switch (mode) {
			case 1:
				bottomToolbar.leftFirstButton.setAlpha(0.25f);
				break;
			case 2:
				bottomToolbar.rightSecondButton.setAlpha(0.25f);
				break;
			case 3:
				bottomToolbar.basicButton.setAlpha(0.25f);
				break;
			case 4:
				bottomToolbar.leftSecondButton.setAlpha(0.25f);
				break;
		}

	}

	/**
	 * Switches the content mode: dims the chosen button to 0.25 and the others to 0.5, shows
	 * progress only in mode 1, stores the mode, then queues code 6 to reload and show the list.
	 */
	public void bottomReact(int mode, boolean alphabetPool) {
		Message message = new Message();
		message.what = 6;

		selectedPosition = 1;									// Set the selectedPosition to 1 and let it always fixed, no need to follow the last one.

		bottomToolbar.leftFirstButton.setAlpha( (mode == 1) ? 0.25f : 0.5f);
		bottomToolbar.basicButton.setAlpha( (mode == 3) ? 0.25f : 0.5f );
		bottomToolbar.rightSecondButton.setAlpha( (mode == 2) ? 0.25f : 0.5f);
		topToolbar.progressBar.setVisibility( (mode == 1) ? View.VISIBLE : View.INVISIBLE );
		topToolbar.infoText.setVisibility( (mode == 1) ? View.VISIBLE : View.INVISIBLE  );
		if (alphabetPool) {
			bottomToolbar.leftSecondButton.setAlpha((mode != 4) ? 0.5f : 0.25f);
		}
		globalState.setModeContent(mode);
		mainHandler.sendMessage(message);
	}

	/**
	 * Sizes the upper area to fill the space above the covers, using the top bar height saved
	 * under "height" if present.
	 */
	public void centerUpper() {
		// Obtain the height of the top bar to help fit the devices.
		SharedPreferences settings = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		// Check the height with the exact value or the default one.
		topToolbar.barHeight = settings.getInt("height", topToolbar.barHeight);
		bottomToolbar.barHeight = topToolbar.barHeight;
		// The padding value is looked up by the screen height in dp and turned back to pixels
		// below.
		int suppose = AllFunction.paddingValue(globalState.screenHeight*160/globalState.screenDensity);
		// For a 1920x1080 screen at density 480 with a 150 px bar and a padding value of 50: (1920
		// - 150 - 50*480/160)/2 - 1080*0.3125 = 810 - 337.5, which gives 472 px.
		int upperHeight = (int)((globalState.screenHeight-topToolbar.barHeight-suppose*globalState.screenDensity/160)/2-globalState.screenWidth*0.3125);
		LinearLayout upper = (LinearLayout)findViewById(R.id.upper_part);
		ViewGroup.LayoutParams upperParams = upper.getLayoutParams();
		upperParams.height = upperHeight;
		ViewGroup.LayoutParams balloonParams = balloonImage.getLayoutParams();
		balloonParams.height = globalState.screenWidth/4;
		balloonParams.width = globalState.screenWidth/4;
		balloonImage.setLayoutParams(balloonParams);
	}

	/**
	 * Shows the company label in place of the banner when offline or when ads are turned off;
	 * otherwise the banner is shown and the label hidden.
	 */
	public void displayAdView() {
		if ((AllFunction.isConnectedtoInternet(this) == false) || globalState.getAdNotShow()) {
			lingoCardWord.setVisibility(View.VISIBLE);
			adView.setVisibility(View.INVISIBLE);
		} else {
			lingoCardWord.setVisibility(View.INVISIBLE);
			adView.setVisibility(View.VISIBLE);		}
	}

	public void sendEmail(){

		emailDialogBuilder = new AlertDialog.Builder(hostActivity);
		emailDialogBuilder.setTitle(R.string.NSLS_CONTACT_US);

		String message = getResources().getString(R.string.NSLS_DONT_HESITATE_TO_EMAIL_US) + " " + 	getResources().getString(R.string.NSLS_WE_ARE_HAPPY_TO_ANSWER_YOUR_QUESTIONS);

		emailDialogBuilder.setMessage(message);

		emailDialogBuilder.setPositiveButton(R.string.NSLS_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						try {
							startActivity(Intent.createChooser(globalState.sendEmail(), "Send mail..."));
						} catch (ActivityNotFoundException exception) {
							//do nothing
						}
					}
				}
		);
		emailDialogBuilder.setNegativeButton(R.string.NSLS_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// do nothing
					}
				}
		);
		// The dialog is shown only while the activity is not finishing; its message is centered
		// and the window keeps the immersive full-screen flags.
		if (!hostActivity.isFinishing()) {
			Dialog dialog = emailDialogBuilder.show();
			TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			// Immersive full-screen flags.
			dialog.getWindow().getDecorView().setSystemUiVisibility(AllFunction.IMMERSIVE_FLAGS);
		}

	}

	public void tutorial() {
		Intent intent = new Intent(this.getBaseContext(),TutorialActivity.class);
		intent.putExtra("width", globalState.screenWidth);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void clickRating(){
		// Rating prompts use their own preferences file named after the package with an
		// ".appirater" suffix.
		SharedPreferences prefs = getSharedPreferences(getPackageName() + ".appirater", 0);
		SharedPreferences.Editor editor = prefs.edit();

		RatingHelper.rateNow(this, editor);
	}

	// From here to check focus and visibility.
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("M:onPause");

		// Saves shared state on pause, on resume and on destroy.
		globalState.saved();

		adView.pause();

		displayAdView();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("M:onResume");

		globalState.saved();

		// Applied on every resume so the layout matches a bar height that may have been saved
		// while away.
		centerUpper();
		adView.resume();

		displayAdView();

		// Hands the current finishedHandler to globalState again, since handlerSetup may have
		// replaced it after the activity was created.
		globalState.defineFinishedListener(finishedHandler);
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("M:onStart");
	}

	@Override
	public void onStop() {
		System.out.println("M:onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		System.out.println("M:onDestroy");

		globalState.saved();

		// Destroy the adView.
		adView.destroy();
		super.onDestroy();
	}

	// key listening
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides a visible web view, then closes an open sliding menu, and only then
		// finishes the activity; the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			if ( mainWebView != null && (mainWebView.getVisibility() == View.VISIBLE) )
			  mainWebView.setVisibility(View.INVISIBLE);
			else if (slidingMenu.isMenuShowing()) {
				System.out.println("Close Sliding Menu");
				slidingMenu.showContent();
			} else {
				System.out.println("Close APP");
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Immersive full-screen flags.
		hostActivity.getWindow().getDecorView().setSystemUiVisibility(AllFunction.IMMERSIVE_FLAGS);
		super.onWindowFocusChanged(hasFocus);
	}



	public void about() {
		// Opens the sign-in dialog with the auth and data-source singletons and the finished
		// handler, and keeps the dialog it returns.
		SignInDialog signInDialog = new SignInDialog(this, this, globalState, FirebaseAuth.getInstance(), DataSourceProvider.getInstance(), finishedHandler);
		aboutDialog = signInDialog.showDialog();
	}

	/**
	 * Loads the alphabet list first, then the list for the given mode, stores both in globalState,
	 * and starts background loads for the other modes. A failed alphabet load turns mode 4 into
	 * mode 1 and clears the alphabet flag.
	 */
	public void loadSetMainImage(String languageSourcePath, int mode, boolean helper, boolean masterPropose) {

		boolean buildSetSuccess = false;
		ItemListLoader<AppRecord> itemLoader = new ItemListLoader<AppRecord>();
		itemLoader.setTemplate(new AppRecord(globalState.getHelper()));

		Map<String, String> filter = null;
		// Words are filtered by their remark only when speech is unavailable, the helper is off
		// and the audio mark is not 2; otherwise filter stays null and the loader gets no filter.
		if ((globalState.getTTSStatus() == TextToSpeechManager.STATUS_UNAVAILABLE) && !helper && (globalState.getAudioFilesMark() != 2)) {
			filter = new HashMap<String, String>();
			filter.put("no voice, soon no text2speech", "1");
			filter.put("no voice", "0");
			filter.put("no voice, coming soon", "0");
		}

		String path, pool;
		String originFile = languageSourcePath;

		// Get the key-source file in the alphabet.
		String fileName = AllFunction.md5(originFile + "/" + FileNameHelper.listFileName(4, GlobalClass.appLanguageCode));
		path = fileName.substring(0, 1) + "/" + fileName;
		try {
			wordList = itemLoader.load(assetManager.open(path), globalState.getS(R.string.language), filter);
			if ( wordList != null ) {
				globalState.setConcurrentMap(4, wordList);
				buildSetSuccess = true;
			}
		} catch (IOException e){
			buildSetSuccess = false;
		}

		// Check whether the Mode list is the alphabet list, if it is false, shift to the mode=1.
		if ((mode==4)&&(buildSetSuccess == false)){
			mode = 1;
			globalState.setModeContent(mode);}
		if (mode!=4) {
			// Start to load the key-source file.
			fileName = AllFunction.md5(originFile + "/" + FileNameHelper.listFileName(mode, GlobalClass.appLanguageCode));
			// The first letter of the hash is used as the folder.
			path = fileName.substring(0, 1) + "/" + fileName;
			try {
				wordList = itemLoader.load(assetManager.open(path), globalState.getS(R.string.language), filter);
			} catch (IOException e) {
				// When the list is missing under the language path, the same list name is tried
				// under "main"; if that fails too, wordList keeps the alphabet list or its earlier
				// value.
				try {
					pool = AllFunction.md5("main" + "/" + FileNameHelper.listFileName(mode, GlobalClass.appLanguageCode));
					path = pool.substring(0, 1) + "/" + pool;
					wordList = itemLoader.load(assetManager.open(path), globalState.getS(R.string.language), filter);
				} catch (IOException e_1) {
					e_1.printStackTrace();
				}
			}

			globalState.setConcurrentMap(mode, wordList);
		}

		// Computed from whichever list ended up in wordList, so the mode 4 case uses the alphabet
		// list.
		displayMode = AllFunction.mainDisplay(ScoreTracker.getLevelNumber(),wordList);
		loadOtherMainImage(languageSourcePath, mode, filter);

		globalState.setAlphabetOrNot(buildSetSuccess);

	}

	/**
	 * Starts one background thread per mode among 1, 2 and 3 that is not the current mode: three
	 * threads for mode 4, two for the others.
	 */
	public void loadOtherMainImage(String languageSourcePath, int mode, Map<String, String> filter) {
		int[] preModes = { 1, 2, 3};

		for ( int preMode : preModes ) {
			if (preMode != mode) {
				Runnable preObj = new ImageLoaderTask(assetManager, languageSourcePath, globalState.getS(R.string.language), globalState.getHelper(), globalState, preMode, filter);
				Thread preThread = new Thread(preObj);
				preThread.start();
			}
		}
	}

	/**
	 * Starts LanguageActivity with request code 1, sending the word, its level and the
	 * temporary-unlock flag; the word is also put in the intent as a separate "Language" extra.
	 */
	public void sendLanguageActivityIntent(String word, double level, boolean tmpUnlock) {
		Intent intent = new Intent(this.getBaseContext(), LanguageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Language", word);
		bundle.putDouble("Level", level);// Include the level_condition.
		bundle.putBoolean("TmpUnlock", tmpUnlock);

		intent.putExtras(bundle);
		intent.putExtra("Language", word);

		// The scroll position is saved so the flow comes back to this card when the activity
		// returns.
		savedScrollPosition = coverFlow.getScrollPosition();
		startActivityForResult(intent, 1);

	}

	/**
	 * Points the adapter at the current list, mode and mainHandler, attaches it again, calls
	 * setSelection for every index in order, then scrolls to savedScrollPosition.
	 */
	public void resetCoverflow() {
		coverAdapter.setup(globalState, wordList, mainHandler, displayMode);
		coverFlow.setAdapter(coverAdapter);
		for ( int index = 0; index < coverAdapter.getCount(); index ++ )
			coverFlow.setSelection(index);
		coverFlow.scrollToPosition(savedScrollPosition);
	}



}
