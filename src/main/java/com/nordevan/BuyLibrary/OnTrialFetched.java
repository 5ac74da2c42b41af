/*
 * Callback receiving the TrialStatus that Connect fetched from the server.
 */
package com.nordevan.BuyLibrary;

public interface OnTrialFetched {
	public void onTrialFetched(TrialStatus trialStatus);
}
