/*
 * Answers, for one Context, whether the app is bought and starts its purchase, both through
 * AppStore, and tells whether the trial has expired.
 */
package com.nordevan.BuyLibrary;

import android.app.Activity;
import android.content.Context;

import store.AppStore;

/**
 * Purchase state of the app, from the store, and the trial's expiry.
 */
public class BuyLibrary {

	public static enum ShareSocial {FACEBOOK, TWITTER}

	private final Context ctx;
	private boolean killAppAfterBuyDialog = true;

	public BuyLibrary(Context ctx) {
		this.ctx = ctx;
	}

	public boolean isAppBought() {
		return AppStore.isBought(ctx);
	}

	public void buyApp(Activity activity) {
		AppStore.purchase(activity);
	}

	public boolean didTrialExpire() {
		TrialStatus trialStatus = new Connect(ctx, this).getTrialData();
		// Expiry is in seconds; an expiry equal to the current second already counts as expired.
		return trialStatus.expiresSec <= System.currentTimeMillis() / 1000;
	}

	public boolean killAppAfterBuyDialog() {
		return killAppAfterBuyDialog;
	}
}
