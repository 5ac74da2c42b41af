/*
 * Shows the buy dialog. It offers a purchase and, while trial extensions remain, Facebook and
 * Twitter buttons that ask the server to extend the trial. On create it binds the views, then
 * picks which buttons to show from the locally stored TrialStatus. Each resume closes the dialog
 * if the app is bought, then fetches trial data from the server; a fetched expiry still in the
 * future closes it with a toast. On destroy it may end the whole process when the trial is over
 * and unpaid.
 */
package com.nordevan.BuyLibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.util.HardwareUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogBuy extends BaseActivity {

	private TextView tvTrialIsOver;
	private TextView tvExtendTrial;
	private ImageButton ibBuy;
	private ImageButton ibFacebook;
	private ImageButton ibTwitter;
	private BuyLibrary buyLibrary;


	@Override
	protected int getContentAreaLayoutId() {
		return R.layout.dialog_buy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and isDialog are set before super.onCreate, since a theme has to be in place
		// before views are inflated.
		setTheme(R.style.Theme_Sherlock_Light_Dialog);
		isDialog = true;
		super.onCreate(savedInstanceState);

		buyLibrary = new BuyLibrary(getApplicationContext());

		// initUi must come first: setUi reads the view fields it fills.
		initUi();
		setUi();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// finish() only schedules the close, so fetchStatus below still runs on this resume.
		if(buyLibrary != null)
			if(buyLibrary.isAppBought())
				finish();
		fetchStatus();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		boolean bShouldEndApp = false;
		boolean appBought = buyLibrary.isAppBought();
		boolean killAppOnDialogCancel = buyLibrary.killAppAfterBuyDialog();
		// The nested ifs form one statement, so the process is killed when all three hold: not
		// bought, the kill-after-dialog flag set, and the trial expired.
		if(appBought == false)
			if(killAppOnDialogCancel)
				if(buyLibrary.didTrialExpire())
					if(appBought == false)
						bShouldEndApp = true;
					if(bShouldEndApp)
						android.os.Process.killProcess(android.os.Process.myPid());
	}


	private void fetchStatus() {
		// download
		Connect connect = new Connect(getApplicationContext(), buyLibrary);
		connect.getTrialDataFromServer(new OnTrialFetched() {

			@Override
			public void onTrialFetched(TrialStatus trialStatus) {
				Date d = new Date();
				long now = d.getTime() / 1000;
				boolean showActivateNotification = false;
				// Net effect of these checks: the toast and finish happen when the app is not
				// bought and the fetched expiry is later than now; a bought app passes the first
				// check but is excluded by the inner one.
				if(buyLibrary != null)
					if(buyLibrary.isAppBought())
						showActivateNotification = true;
					if(trialStatus.expiresSec > now)
						showActivateNotification = true;
					if(showActivateNotification)
						if(buyLibrary.isAppBought() == false) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
							// Seconds back to milliseconds for Date, e.g. expiresSec 1,700 becomes
							// 1,700,000 ms.
							Date date = new Date(trialStatus.expiresSec * 1000);
							String expiresAtTxt = sdf.format(date);
							HardwareUtil.showToastIfCan(getApplicationContext(), 
									getApplicationContext().getString(R.string.license_extended) + 
									expiresAtTxt);
							finish(); // buy dialog is no longer needed - we have new license
						}
			}
		});
	}

	private void initUi() {
		setTitle(R.string.buy_now);
		tvTrialIsOver = (TextView)findViewById(R.id.tvTrialIsOver);
		tvExtendTrial = (TextView)findViewById(R.id.tvExtendTrial);
		ibBuy = (ImageButton)findViewById(R.id.ibBuy);
		ibFacebook = (ImageButton)findViewById(R.id.ibFacebook);
		ibTwitter = (ImageButton)findViewById(R.id.ibTwitter);		
	}


	private void setUi() {
		tvTrialIsOver.setOnClickListener(onBuyClick);
		tvExtendTrial.setOnClickListener(onBuyClick);
		ibBuy.setOnClickListener(onBuyClick);

		Connect connect = new Connect(getApplicationContext(), buyLibrary);
		TrialStatus tsStatus = connect.getTrialData();
		// E.g. with the default maxExtends of 10, the share buttons and extend text disappear
		// after the tenth extension.
		if(tsStatus.extendedNmbOfTimes >= tsStatus.maxExtends) { 
			// already extended all the times
			ibFacebook.setVisibility(View.GONE);
			ibTwitter.setVisibility(View.GONE);
			tvExtendTrial.setVisibility(View.GONE);
		}
		else { 
			// not fully extended 
			ibFacebook.setVisibility(View.VISIBLE);
			ibTwitter.setVisibility(View.VISIBLE);
			tvExtendTrial.setVisibility(View.VISIBLE);
			ibFacebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					postToFacebook();
				}
			});
			ibTwitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					postToTwitter();
				}
			});
		}
	}


	/**
	 * Shared by the trial text, the extend text and the buy button; the purchase is delegated to
	 * buyLibrary with this activity.
	 */
	private View.OnClickListener onBuyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(buyLibrary != null) {
				buyLibrary.buyApp(DialogBuy.this);
			}
			else {
				Log.e("BuyLibrary", "BuyLibrary store is null!!!");
			}
		}
	};



	private void postToFacebook() {
		// The server call runs off the UI thread and its result is ignored here; a new expiry is
		// picked up by fetchStatus on a later resume.
		AsyncTask<Object, Integer, Object> uploadTipAsyncTask = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				Connect connect = new Connect(getApplicationContext(), buyLibrary);
				connect.extendTrial(BuyLibrary.ShareSocial.FACEBOOK);
				return null;
			}
		};

		HardwareUtil.startMyTask(uploadTipAsyncTask);
	}

	private void postToTwitter() {
		// Same as postToFacebook, with the Twitter share type.
		AsyncTask<Object, Integer, Object> uploadTipAsyncTask = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				Connect connect = new Connect(getApplicationContext(), buyLibrary);
				connect.extendTrial(BuyLibrary.ShareSocial.TWITTER);
				return null;
			}
		};

		HardwareUtil.startMyTask(uploadTipAsyncTask);
	}



}
