/*
 * Tab-hosting counterpart of the plain base activity, with the same setup but no help button, help
 * dialog or first-run logic. onCreate raises the analytics activity count, sets window format and
 * density, and inflates the subclass layout. It wires an optional back button and checks one
 * second later whether ads are enabled for adsKey. Loading and error dialogs are built by id in
 * onCreateDialog and cancelled through stored fields. onDestroy tears down ads, sends queued
 * events and lowers the count.
 */
package com.ralnetra.haoyun;

import android.app.Dialog;
import android.app.TabActivity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.analytics.GoogleAnalyticsSessionManager;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.SystemUtils;
import com.ralnetra.haoyun.widget.AccountErrorView;
import com.ralnetra.haoyun.widget.AccountLoadingView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public abstract class AbstractTabActivity extends TabActivity {

	protected Dialog mDialog;
	protected Dialog mErrorDialog;

	protected String adsKey;
	protected int mWidth;

	protected GoogleAnalyticsTracker tracker;

	protected static final int DIALOG_LOADING = 1;
	protected static final int DIALOG_ERROR = 2;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The count raised here is lowered in onDestroy, so each created tab activity adds exactly
		// one to the session count.
		initAnalyticsTracker();

		getWindow ().setFormat (PixelFormat.RGBA_8888);
		getWindow ().addFlags (WindowManager.LayoutParams.FLAG_DITHER);

		SystemUtils.initDensity (this);

		setContentView (getContentViewResourceId ());

		ImageButton btnBack = (ImageButton) findViewById (R.id.btn_back);

		if (null != btnBack) {

			btnBack.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					finish ();
				}
			});
		}

		// Sets adsKey before the delayed check reads it; the base version does nothing, leaving
		// adsKey null.
		setAdsKey();
		
		// After 1000 ms on the main looper, mWidth gets 320 and initGoogleAds runs only if ads are
		// enabled for adsKey.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getWindowManager();
				
				mWidth = 320;
				
				if (SettingsUtils.checkAdsEnable (getApplicationContext (), adsKey)) {

					initGoogleAds ();
				}
			}
		}, 1000);
			
	}

	@Override
	protected void onResume () {
		super.onResume ();
		// The first call comes before the delayed ad setup, so an override cannot assume ads exist
		// yet.
		resumeGoogleAds ();
	}

	protected abstract int getContentViewResourceId ();

	private void initAnalyticsTracker() {
		// Start the GoogleAnalyticsSessionManager.
		GoogleAnalyticsSessionManager mgr = GoogleAnalyticsSessionManager.getInstance(getApplication());

		// Must increment active Activity count for this Activity!
		mgr.incrementActivityCount();

		tracker = GoogleAnalyticsTracker.getInstance();
	}

	@Override
	protected void onDestroy ()
	{	
		super.onDestroy();

		destoryGoogleAds();
		
		//Flush all Events
	    GoogleAnalyticsTracker.getInstance().dispatch();
	     
		GoogleAnalyticsSessionManager mgr = GoogleAnalyticsSessionManager.getInstance();
		mgr.decrementActivityCount();
	}
	
	protected void analyticsTrackerHelp() {}
	
	public GoogleAnalyticsTracker getAnalyticsTracker() {
		return tracker;
	}
	
	//需要采集统计的页面需要做重写
	public void analyticsTracker() {};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_LOADING:
			mDialog = new Dialog(this, R.style.common_dialog_style);
			mDialog.setContentView(new AccountLoadingView(this.getBaseContext(), R.string.str_account_loading));
			dialog = mDialog;
			break;
		case DIALOG_ERROR:
			mErrorDialog = new Dialog(this, R.style.common_dialog_style);
			
			mErrorDialog.setContentView(new AccountErrorView(this, R.string.str_net_error));
			dialog = mErrorDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	protected void showLoading() {
		showDialog(DIALOG_LOADING);
	}
	
	public void showErrorMessage(int err) {
		// No error dialog is opened once the activity is finishing.
		if (!isFinishing()) showDialog(DIALOG_ERROR);
	}
	
	public void hideErrorMessage() {
		// Null until the error dialog is first shown, so an early call does nothing.
		if (mErrorDialog != null) mErrorDialog.cancel();
	}
	
	public void hideLoading() {
		if (mDialog != null) mDialog.cancel();
	}

	/**
     * Init google ads
     */
	public void initGoogleAds() {};
	
	/**
     * Destory google ads
     */
	public void destoryGoogleAds() {};
	
	/**
     * Resume google ads
     */
	public void resumeGoogleAds() {};

	/**
     * Set ads key by activity
     */
	public void setAdsKey() {};
	
	/**
	 * Click ad cancel button
	 */
	public void adsCancel(View view) {
		// Stores a disable date under the same adsKey the delayed check passes to checkAdsEnable,
		// then hides the container, which the layout must contain.
		SettingsUtils.setAdsDisableDate (getApplicationContext (), adsKey);
		RelativeLayout adsContainer = (RelativeLayout) findViewById(R.id.ads_container);
		adsContainer.setVisibility (View.GONE);
	}
	
	/**
	 * Shows the cancel button only after an ad has arrived; the other callbacks do nothing.
	 */
	protected AdListener mAdListener = new AdListener() {
		
		@Override
		public void onReceiveAd(Ad ad) {
			findViewById(R.id.ads_cancel).setVisibility(View.VISIBLE);
		}
		@Override
		public void onPresentScreen(Ad ad) {
			
		}
		@Override
		public void onLeaveApplication(Ad ad) {
			
		}
		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			
		}
		@Override
		public void onDismissScreen(Ad ad) {
			
		}
	};
	
}
