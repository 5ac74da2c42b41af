package com.nordevan.BuyLibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the trial server, whose address is the setting R.string.trial_server_url. It answers
 * a status as one line: extensions used, extension limit and expiry in Unix seconds.
 */
class Connect {

	private final Context ctx;

	public Connect(Context ctx, BuyLibrary buyLibrary) {
		this.ctx = ctx;
	}

	public TrialStatus getTrialData() {
		return new TrialStatus(ctx);
	}

	/**
	 * Asks the server for the trial status in the background. A status it gets is saved and
	 * handed to the callback on the main thread; a refusal or failure changes nothing.
	 */
	public void getTrialDataFromServer(final OnTrialFetched onTrialFetched) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread because Android refuses network calls on the main thread.
				final TrialStatus trialStatus = request("trial", null);
				if (trialStatus != null) {
					// Posted to the main looper so the callback may touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onTrialFetched.onTrialFetched(trialStatus);
						}
					});
				}
			}
		}).start();
	}

	/** Asks the server to extend the trial after this share; runs on the calling thread. */
	public void extendTrial(BuyLibrary.ShareSocial shareSocial) {
		// Blocks while it waits for the server, so call it off the main thread. The answer is not
		// returned, but a status it brings is still saved by request.
		request("extend", shareSocial.name());
	}

	private TrialStatus request(String path, String social) {
		try {
			// The package name is URL-encoded. The social value is an enum constant's name and
			// goes in as it is.
			String query = "?app=" + URLEncoder.encode(ctx.getPackageName(), "UTF-8")
					+ (social != null ? "&social=" + social : "");
			URL url = new URL(ctx.getString(R.string.trial_server_url) + "/" + path + query);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Ten seconds each for connect and read, so a dead server ends the request instead of
			// holding the thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Any answer but 200 counts as no answer: null, and nothing is saved.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				// Needs at least three whitespace-separated numbers. An empty body, fewer fields
				// or a non-number throws a RuntimeException, which is caught below as a failure.
				String[] fields = in.readLine().trim().split("\\s+");
				TrialStatus trialStatus = new TrialStatus(Integer.parseInt(fields[0]),
						Integer.parseInt(fields[1]), Long.parseLong(fields[2]), ctx);
				trialStatus.save();
				trialStatus.setDataFetchedOnline(true);
				return trialStatus;
			} finally {
				// Also runs on the early return for a non-200 answer.
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			Log.e("BuyLibrary", "Trial server: " + e);
			return null;
		}
	}
}
