// Stand-in for the ad library's interstitial: there is no ad network here, so none ever loads,
// shows or rewards.
package unnamed;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private final Context context;

	public InterstitialAd(Context context_) {
		context = context_;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "no ad network: nothing loads for " + context.getPackageName());
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		if (!isLoaded()) Log.w("InterstitialAd", "The interstitial has not loaded.");
	}
}
