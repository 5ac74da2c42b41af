/*
 * Plain stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid:
 * a purchase that it starts ends unpaid, and only a test's own call to setBoughtForTest marks the
 * app bought.
 */
package store;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class AppStore {

	private static boolean bought = false;

	public static boolean isBought(Context ctx) {
		return bought;
	}

	/** Starts a purchase, which this stand-in ends unpaid. */
	public static void purchase(Activity activity) {
		Toast.makeText(activity, "Store: purchase not completed", Toast.LENGTH_SHORT).show();
	}

	/** For tests only. */
	public static void setBoughtForTest(boolean isBought) {
		bought = isBought;
	}
}
