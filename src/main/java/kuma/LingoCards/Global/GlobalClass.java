/*
 * Holds the application-wide state and shows the app's dialogs. onCreate restores the saved
 * language, score and key count from the "Score" preferences. Each screen then calls initGlobal,
 * which loads the language and localization lists from assets once, picks the default source and
 * records that screen's metrics and activity. Content-mode word lists come in from loader threads
 * through setConcurrentMap and are read back for the current modeContent. The purchase, ad,
 * lock-mode and database-listener paths all end in finished, which posts a code to the handler
 * registered with defineFinishedListener, so a screen must register before it opens those dialogs.
 */
package kuma.LingoCards.Global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import kuma.LingoCards.Utils.TextToSpeechManager;
import kuma.lingocards.spanishmexican.R;

import unnamed.AdRequest;
import unnamed.AppRecord;
import unnamed.BillingService;
import unnamed.DataListener;
import unnamed.DataReference;
import unnamed.InterstitialAd;
import unnamed.ItemListLoader;
import unnamed.LanguageInfo;
import unnamed.LocalizationEntry;
import unnamed.RemoteApi;
import unnamed.ScoreTracker;

/**
 * State shared by every screen: the learned and mother languages, the current source and mode,
 * the unlock state, speech, and the dialogs that report back to the current screen's finished
 * listener (1 unlocked, 2 sign-in changed, 5 go ahead, 6 enter lock mode, 7 leave lock mode).
 */
public class GlobalClass extends Application {
	/**
	 * Preference file for language, score, total score, level, key count and the ancient-customer
	 * flag; onCreate reads the same keys that saved writes, so a key renamed in one place must be
	 * renamed in the other.
	 */
	private static final String PREFS_NAME = "Score";
	private static final String FULL_VERSION_SKU = "full_version";
	private static final String SITE = "https://apps.example/";
	/**
	 * Group codes: an app whose language code is one of these covers several languages, which
	 * multipleOrNot reports.
	 */
	private static final List<String> GROUPS = Arrays.asList("apac", "neur", "wse", "cee", "samea", "ling");

	/**
	 * Static so that code without the Application instance can read them; appLanguageCode picks
	 * the word-list files (FileNameHelper), and languageGroup is the group of the first language
	 * entry matching it.
	 */
	public static String appLanguageCode, languageCode, languageGroup;
	/**
	 * Set only through setSource, which also keeps speech in the same language.
	 */
	private static String sourceCode, sourcePath, sourceTitle;

	public String language;
	public int screenWidth, screenHeight, screenDp, screenDensity;
	public int lastDay, lastMonth, keyCount;
	public boolean unused = false;
	// Divisors of the free part of a list: items.size() / defaultMode cards open.
	public int defaultMode = 2, freeDivisor = 2;
	public DataReference databaseRef;
	public DataListener databaseListener;

	private List<LanguageInfo> languages;
	private List<LocalizationEntry> localizations;
	/**
	 * Word lists per content mode (1 to 4, the FileNameHelper modes). ImageLoaderTask threads
	 * write them and the screens read them; the concurrent map lets both happen without locking.
	 */
	private final ConcurrentHashMap<Integer, List<AppRecord>> modeLists = new ConcurrentHashMap<Integer, List<AppRecord>>();
	/**
	 * Chooses which list getConcurrentMap returns; starts at mode 1.
	 */
	private int modeContent = 1;
	private boolean alphabetOrNot, helper, envServer, signIn, fullVersion, modeLock, ancientCustomer;
	// 2 once the extra recordings are installed; none are downloaded in this build.
	private int audioFilesMark = 0;
	private String email = "", password = "";
	private Handler finishedListener;
	private Activity currentActivity;
	private TextToSpeechManager tts;
	private BillingService billing;
	private InterstitialAd interstitial;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both start as the app's own language code from resources.
		appLanguageCode = languageCode = getString(R.string.languageCode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		language = prefs.getString("language", null);
		// Score state lives in ScoreTracker; on a first run the defaults apply: score 0, total 0
		// and level 1.
		ScoreTracker.restore(prefs.getInt("score", 0), prefs.getInt("total_score", 0), prefs.getFloat("level", 1f));
		keyCount = prefs.getInt("key", 0);
		ancientCustomer = prefs.getBoolean("ancient", false);
	}

	public static boolean multipleOrNot() { return GROUPS.contains(appLanguageCode); }
	public static String languageSourcePath() { return sourcePath; }
	public static String languageSourceCode() { return sourceCode; }
	public static String languageSourceTitle() { return sourceTitle; }

	/** Called by every screen: loads the lists and the default source once, then the metrics. */
	public void initGlobal(Activity activity, int screen) {
		if (language == null)	// the mother-language picker may have saved it meanwhile
			language = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("language", null);
		// Only the first call loads; later screens reuse the lists and keep the chosen source,
		// since setSource is not called again here.
		if (languages == null) {
			try {
				ItemListLoader<LanguageInfo> languageLoader = new ItemListLoader<LanguageInfo>();
				languageLoader.setTemplate(new LanguageInfo());
				languages = languageLoader.load(getAssets().open("languages.json"), "en", null);
				ItemListLoader<LocalizationEntry> localizationLoader = new ItemListLoader<LocalizationEntry>();
				localizationLoader.setTemplate(new LocalizationEntry());
				localizations = localizationLoader.load(getAssets().open("localizations.json"), "en", null);
			} catch (IOException e) {
				// Wrapped in an unchecked exception so the failure surfaces at once in the calling
				// screen's setup.
				throw new IllegalStateException(e);
			}
			// In a group app the app language is a group code: its first member is the default.
			for (LanguageInfo l : languages) {
				// The first entry whose code or group equals the app code wins; e.g. in a group
				// app with code "ling", the first entry with group "ling" becomes the source.
				if (l.getField("code").equals(appLanguageCode) || l.getField("group").equals(appLanguageCode)) {
					languageGroup = l.getField("group");
					setSource(new String[]{l.getField("code"), l.getField("uname")});
					break;
				}
			}
		}
		// Runs on every call, so currentActivity always names the latest screen that called
		// initGlobal; sendDebugLog posts through it.
		setMetrics(activity);
	}

	public void setMetrics(Activity activity) {
		currentActivity = activity;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
		// Width in density-independent pixels: e.g. 1080 px at density 2.625 gives 411 dp, with
		// the cast dropping the fraction.
		screenDp = (int) (metrics.widthPixels / metrics.density);
	}

	public String getS(int id) { return getString(id); }

	public void saved() {
		// commit writes synchronously, so the values are stored when this returns.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putString("language", language)
				.putInt("score", ScoreTracker.getScore())
				.putInt("total_score", ScoreTracker.getTotalScore())
				.putFloat("level", ScoreTracker.getLevel())
				.putInt("key", keyCount)
				.commit();
	}

	public List<LanguageInfo> getLanguages() { return languages; }
	public List<LocalizationEntry> getLocalizations() { return localizations; }

	/** codeAndPath = {code, uname}; speech follows the source language. */
	public void setSource(String[] codeAndPath) {
		// Compared before the fields change, so speech is rebuilt only when the code really
		// differs.
		boolean changed = !codeAndPath[0].equals(sourceCode);
		sourceCode = codeAndPath[0];
		sourcePath = codeAndPath[1];
		// Needs the languages loaded by initGlobal. The loop has no break, so the last matching
		// title wins; with no match the previous title stays.
		for (LanguageInfo l : languages)
			if (l.getField("code").equals(sourceCode)) sourceTitle = l.getField("title");
		// A new manager starts a new engine, whose status stays unavailable until it reports
		// ready.
		if (changed || tts == null) tts = new TextToSpeechManager(this, sourceCode);
	}

	public int getModeContent() { return modeContent; }
	public void setModeContent(int mode) { modeContent = mode; }
	public boolean getAlphabetOrNot() { return alphabetOrNot; }
	public void setAlphabetOrNot(boolean alphabet) { alphabetOrNot = alphabet; }
	/**
	 * Null until a loader has stored the current mode's list, or after that list was cleared with
	 * null.
	 */
	public List<AppRecord> getConcurrentMap() { return modeLists.get(modeContent); }

	/** Filled from several loader threads; a null list leaves the mode empty. */
	public void setConcurrentMap(int mode, List<AppRecord> list) {
		// ConcurrentHashMap refuses null values, so a null list is stored as an absent key
		// instead.
		if (list == null) modeLists.remove(mode);
		else modeLists.put(mode, list);
	}

	public boolean getHelper() { return helper; }
	public void setHelper(boolean on) { helper = on; }
	public boolean getEnvServer() { return envServer; }
	public void setEnvServer(boolean development) { envServer = development; }
	public String getEmail() { return email; }
	public void setEmail(String value) { email = value; }
	public String getPassword() { return password; }
	public void setPassword(String value) { password = value; }
	public boolean getSignIn() { return signIn; }
	public void setSignIn(boolean subscribed) { signIn = subscribed; }
	public void setTotalScore(int xp) { ScoreTracker.setTotalScore(xp); }
	public boolean getFullVersion() { return fullVersion; }
	/**
	 * Tests the same three flags as PurchaseCheck.isUnlocked, so anyone with every card open also
	 * sees no ads.
	 */
	public boolean getAdNotShow() { return fullVersion || signIn || helper; }
	public boolean getModeLock() { return modeLock; }
	public boolean getAncientCustomerOrNot() { return ancientCustomer; }
	public int getAudioFilesMark() { return audioFilesMark; }
	public String levelBuild() { return getS(R.string.NSLS_USER_LEVEL) + " " + ScoreTracker.getLevelNumber(); }

	public void defineFinishedListener(Handler handler) { finishedListener = handler; }

	private void finished(int what) {
		// With no handler registered, the code is dropped.
		if (finishedListener != null) finishedListener.sendEmptyMessage(what);
	}

	/** fresh requests a new interstitial; preloadOnly skips showing. No ad shows once unlocked. */
	public void displayInterstitial(Activity activity, boolean fresh, boolean preloadOnly) {
		// Unlocked users and offline devices get nothing, not even a preload.
		if (getAdNotShow() || !AllFunction.isConnectedtoInternet(activity)) return;
		// An existing ad is reused unless fresh is set, so a preloadOnly call can prepare an ad
		// that a later call shows.
		if (fresh || interstitial == null) {
			interstitial = new InterstitialAd(activity);
			interstitial.loadAd(new AdRequest.Builder().build());
		}
		// An ad that has not finished loading is not shown; it is kept for the next call.
		if (!preloadOnly && interstitial.isLoaded()) interstitial.show();
	}

	public void IAB_connection(Activity activity) {
		billing = BillingService.connect(activity);
		// Only a change is acted on: a new purchase sets fullVersion and reports 1, while a
		// purchase no longer found clears it with no message. Nothing changes while billing is not
		// connected.
		if (billing.isConnected() && billing.isPurchased(FULL_VERSION_SKU) != fullVersion) {
			fullVersion = !fullVersion;
			if (fullVersion) finished(1);
		}
	}

	public void dialogShop(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(getS(R.string.app_name))
				.setMessage("Full version: every card, no ads.")
				.setPositiveButton("Buy", (dialog, which) -> {
					// Connects here if IAB_connection has not run.
					if (billing == null) billing = BillingService.connect(activity);
					billing.purchase(activity, FULL_VERSION_SKU, purchased -> {
						// Only a completed purchase unlocks; a cancelled one leaves the state as
						// it was.
						if (purchased) {
							fullVersion = true;
							finished(1);
						}
					});
				})
				.setNegativeButton(R.string.NSLS_CANCEL, null)
				.show();
	}

	/** select: 1 main magic button, 2 play all, 4 lock mode. */
	public void dialog_ads_request(Activity activity, boolean unlocked, boolean connected, int select) {
		// Unlocked users skip the offer entirely.
		if (unlocked) goAhead(select);
		else offer(activity, connected, select);
	}

	private void goAhead(int select) {
		// Lock mode is entered here and left only through dialog_math_question.
		if (select == 4) {
			modeLock = true;
			finished(6);
		} else finished(5);
	}

	/** The shop, or (connected) an ad that would let the user go ahead once. */
	private void offer(final Activity activity, boolean connected, final int select) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(getS(R.string.app_name))
				.setMessage(connected ? "Get the full version, or watch an ad." : "Get the full version.")
				.setPositiveButton("Full version", (dialog, which) -> dialogShop(activity))
				.setNegativeButton(R.string.NSLS_CANCEL, null);
		// The ad button is added only when connected.
		if (connected) builder.setNeutralButton("Watch an ad", (dialog, which) -> {
			InterstitialAd ad = new InterstitialAd(activity);
			ad.loadAd(new AdRequest.Builder().build());
			// The user goes ahead only if the ad reports loaded at this point; otherwise a toast
			// is shown and the state is unchanged.
			if (ad.isLoaded()) {
				ad.show();
				goAhead(select);
			} else Toast.makeText(activity, "No ad is available now.", Toast.LENGTH_SHORT).show();
		});
		builder.show();
	}

	/** A small sum: the right answer leaves lock mode (7); a wrong or empty one keeps it. */
	public void dialog_math_question(Activity activity) {
		Random random = new Random();
		// Each addend is 1 to 9, so the answer is 2 to 18; e.g. 4 + 7 needs "11", and " 11 " also
		// passes because the input is trimmed.
		final int a = 1 + random.nextInt(9), b = 1 + random.nextInt(9);
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(activity)
				.setTitle(a + " + " + b + " = ?")
				.setView(input)
				.setPositiveButton(R.string.NSLS_OK, (dialog, which) -> {
					if (input.getText().toString().trim().equals(String.valueOf(a + b))) {
						modeLock = false;
						finished(7);
					}
				})
				.setNegativeButton(R.string.NSLS_CANCEL, null)
				.show();
	}

	/** What a locked card offers: the shop, and an ad when withAd and online. */
	public void dialog_options(Activity activity, boolean withAd) {
		// Passing select 1 means a watched ad reports 5 and never enters lock mode.
		offer(activity, withAd && AllFunction.isConnectedtoInternet(activity), 1);
	}

	public void dialog_video(final Activity activity, boolean connected) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(getS(R.string.app_name));
		// Offline, the dialog only says that the internet is needed.
		if (connected) builder.setMessage("Watch the how-to video?")
				.setPositiveButton(R.string.NSLS_OK, (dialog, which) ->
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "video/"))))
				.setNegativeButton(R.string.NSLS_CANCEL, null);
		else builder.setMessage(R.string.NSLS_INTERNET_IS_REQUIRED).setPositiveButton(R.string.NSLS_OK, null);
		builder.show();
	}

	public Intent sendEmail() {
		// Returned for the caller to start; nothing is sent here.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@apps.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, getS(R.string.app_name));
		return intent;
	}

	public void sendDebugLog(String tag, String message, Map<String, Object> keys) {
		// Each value is turned into text with String.valueOf, so a null value is sent as "null";
		// keys itself must not be null.
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("tag", tag);
		fields.put("message", message);
		for (Map.Entry<String, Object> key : keys.entrySet())
			fields.put(key.getKey(), String.valueOf(key.getValue()));
		// Posts through the latest screen recorded by setMetrics, to the server that envServer
		// selects; no callback is passed.
		new RemoteApi(currentActivity, envServer).post("debug", fields, null);
	}

	/**
	 * These calls go to the manager that setSource made, so a source must be set first.
	 */
	public int getTTSStatus() { return tts.getStatus(); }
	public void speakWords(String words) { tts.speak(words); }
	public boolean ttsIsSpeaking() { return tts.isSpeaking(); }
	public void setCompleteListener(TextToSpeech.OnUtteranceCompletedListener listener) { tts.setCompleteListener(listener); }

	public boolean ttsEnableToPlay(Activity activity) {
		int status = getTTSStatus();
		// Network-only voices count only while the device is online; e.g. status 1 while offline
		// gives false.
		return status == TextToSpeechManager.STATUS_AVAILABLE
				|| (status == TextToSpeechManager.STATUS_NETWORK_ONLY && AllFunction.isConnectedtoInternet(activity));
	}

	/** The first web view shows the site, the second its other-apps page; links stay inside. */
	public WebView webViewInit(Activity activity, WebView webView, boolean first) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(first ? SITE : SITE + "apps/");
		return webView;
	}

	public void initDatabaseListener() {
		// Each record received sets signIn from its "subscribed" value, with anything other than
		// true counting as not subscribed, and then reports 2.
		databaseListener = record -> {
			setSignIn(Boolean.TRUE.equals(record.get("subscribed")));
			finished(2);
		};
		// databaseRef must be assigned before this call.
		databaseRef.addListener(databaseListener);
	}
}
