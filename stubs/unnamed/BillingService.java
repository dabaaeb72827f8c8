// Stand-in for the store's in-app billing: answers unpaid; only a test's own setPurchased marks
// an item bought. Answers arrive on the main looper.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class BillingService {
	public interface PurchaseListener {
		void onPurchaseResult(boolean purchased);
	}

	private static final Set<String> purchased = new HashSet<String>();
	private boolean connected;

	public static BillingService connect(Context context) {
		BillingService service = new BillingService();
		service.connected = true;
		return service;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isPurchased(String sku) {
		synchronized (purchased) {
			return purchased.contains(sku);
		}
	}

	/** For tests: marks an item bought or not. */
	public static void setPurchased(String sku, boolean bought) {
		synchronized (purchased) {
			if (bought) purchased.add(sku);
			else purchased.remove(sku);
		}
	}

	/** No store here: nothing is paid, so the answer is whether the item was bought already. */
	public void purchase(Activity activity, final String sku, final PurchaseListener listener) {
		new Handler(activity.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchaseResult(isPurchased(sku));
			}
		});
	}
}
