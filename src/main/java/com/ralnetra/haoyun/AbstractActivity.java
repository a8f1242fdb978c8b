/*
 * Base screen for most activities in the app. onCreate registers the activity with the analytics
 * session count, sets up the window and density, and inflates the layout the subclass names. It
 * then wires the optional back and help buttons and checks one second later whether ads are
 * enabled for this screen's adsKey. Help, loading and error dialogs go through the managed-dialog
 * ids handled in onCreateDialog, and help can open on first run from a per-screen preference key.
 * Helpers read intent extras with defaults and launch screens, and a receiver watches external
 * storage for subclasses. onDestroy undoes the analytics registration made in onCreate.
 */
package com.ralnetra.haoyun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.analytics.GoogleAnalyticsSessionManager;
import com.ralnetra.haoyun.dialog.PictureChooserDialog;
import com.ralnetra.haoyun.picture.PictureHandler;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.FirstRunUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.util.SystemUtils;
import com.ralnetra.haoyun.widget.AccountErrorView;
import com.ralnetra.haoyun.widget.AccountLoadingView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractActivity extends Activity {

	private static final String TAG = AbstractActivity.class.getSimpleName ();

	protected static final String HELP_FOLDER = "helps/";

	/**
	 * Created with the activity on the main thread, so runnables posted through it, such as the
	 * delayed help in firstRun, run on the UI thread.
	 */
	protected Handler _handler = new Handler ();

	/**
	 * Both fields hold the instance onCreateDialog last built for its id and stay null until first
	 * shown, which is why hideLoading and hideErrorMessage check for null.
	 */
	protected Dialog mDialog;
	protected Dialog mErrorDialog;

	protected String adsKey;
	protected int mWidth;

	protected static final String NEED_SET_DUE_DATE = "need_set_due_date";
	/**
	 * Static, so one flag is shared by every activity in the process: once any screen has
	 * auto-opened the due-date setting, no other screen does so until the process restarts.
	 */
	private static transient boolean _alreadyAutoPopupDueDateSetting = false;

	protected GoogleAnalyticsTracker tracker;

	protected static final int DIALOG_HELP = 0;
	protected static final int DIALOG_LOADING = 1;
	protected static final int DIALOG_ERROR = 2;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity count raised here is lowered again in onDestroy, so each created activity
		// adds exactly one to the session count.
		initAnalyticsTracker();

		getWindow ().setFormat (PixelFormat.RGBA_8888);
		getWindow ().addFlags (WindowManager.LayoutParams.FLAG_DITHER);

		SystemUtils.initDensity (this);

		// The layout must come before the findViewById calls below, and subclasses that read views
		// after super.onCreate rely on this order.
		setContentView (getContentViewResourceId ());

		// The back button is optional: a layout without R.id.btn_back just gets no handler, and
		// the same holds for the help button below.
		ImageButton btnBack = (ImageButton) findViewById (R.id.btn_back);

		if (null != btnBack) {

			btnBack.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					finish ();
				}
			});
		}

		ImageButton btnHelp = (ImageButton) findViewById (R.id.btn_help);

		if (null != btnHelp) {

			btnHelp.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					analyticsTrackerHelp();
					showHelp ();
				}
			});
		}

		// Runs before the delayed check so the runnable reads the key the subclass set; the base
		// version sets nothing, so adsKey stays null unless overridden.
		setAdsKey();
		
		// After 1000 ms on the main looper, mWidth gets 320 and initGoogleAds runs only if
		// SettingsUtils reports ads enabled for adsKey.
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
		// The first call comes before the one-second ad setup in onCreate has run, so an override
		// cannot assume ads already exist.
		resumeGoogleAds ();
	}

	protected abstract int getContentViewResourceId ();

	/**
	 * Under managed dialogs the framework calls this once per id and keeps the result, so later
	 * showDialog calls reuse the same instance until the activity is destroyed.
	 */
	@Override
	protected Dialog onCreateDialog (int id) {

		Dialog dialog = null;

		switch (id) {

			case DIALOG_HELP:

				String title = getHelpTitle ();

				// With an empty title no help dialog is built and null is returned; the base
				// getHelpTitle returns "", so only subclasses with a title get one.
				if (!StringUtils.isNullOrEmpty (title)) {

					AlertDialog.Builder builder = new AlertDialog.Builder (this);

					builder.setTitle (getHelpTitle ()).setMessage (getHelpContent ()).setPositiveButton (getResources ().getString (R.string.ok), new DialogInterface.OnClickListener () {
		
						@Override
						public void onClick (DialogInterface dialog, int id) {
							dialog.cancel ();

							// The OK button closes help and, if no due date is stored and none was
							// auto-opened yet in this process, hands on to the due-date setting.
							if (needAutoPopupDueDateSetting ()) {

								autoPopupDueDateSetting ();
							}
						}
					});

					dialog = builder.create ();
				}

				break;

			case DIALOG_LOADING:
				// Kept in mDialog so hideLoading can cancel it; cancel leaves the cached instance,
				// and the next showLoading shows it again.
				mDialog = new Dialog(this, R.style.common_dialog_style);
				mDialog.setContentView(new AccountLoadingView (this.getBaseContext(), R.string.str_account_loading));
				dialog = mDialog;
				break;

			case DIALOG_ERROR:
				mErrorDialog = new Dialog(this, R.style.common_dialog_style);
				mErrorDialog.setContentView(new AccountErrorView (this, R.string.str_net_error));
				dialog = mErrorDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	public void showErrorMessage(int err) {
		// No dialog is opened once the activity is finishing, so a late network error cannot
		// attach a window to a closing screen.
		if (!isFinishing()) showDialog(DIALOG_ERROR);
	}

	public void hideErrorMessage() {
		if (mErrorDialog != null) mErrorDialog.cancel();
	}

	protected void showLoading() {
		if (!isFinishing()) showDialog(DIALOG_LOADING);
	}

	public void hideLoading() {
		if (mDialog != null) mDialog.cancel();
	}

	protected void autoPopupDueDateSetting () {

		// The base version only sets the shared flag; an override that opens the setting without
		// calling super leaves it false, and the popup can recur.
		_alreadyAutoPopupDueDateSetting = true;
	}

	protected boolean needAutoPopupDueDateSetting () {

		// True only when nothing was auto-opened yet in this process and the stored mom has no due
		// date.
		return !_alreadyAutoPopupDueDateSetting && SettingsUtils.getMom (getApplicationContext ()).getDueDate () == null;
	}

	/**
	 * Returns true only when the screen has a help file and its first-run preference is still
	 * unset; help then opens 500 ms later, after the key is marked as run.
	 */
	protected boolean firstRun () {

		boolean result = false;

		if (hasHelp () && isFirstRun ()) {

			_handler.postDelayed (new Runnable () {

				@Override
				public void run () {

					alreadyRun ();
					showHelp ();
				}
			}, 500);

			result = true;
		}

		return result;
	}

	protected String getFirstRunKey () {

		return null;
	}

	protected boolean isFirstRun () {
	
		// A null or empty key, as the default getFirstRunKey gives, means never first run;
		// otherwise a key missing from the preferences reads as true.
		String k = getFirstRunKey ();

		return StringUtils.isNullOrEmpty (k)
			? false
			: FirstRunUtils.getSharedPreferences (getApplicationContext ()).getBoolean (k, true);
	}

	protected boolean alreadyRun () {
	
		return FirstRunUtils.alreadyRun (getApplicationContext (), getFirstRunKey ());
	}

	protected boolean hasIntentExtras () {
		
		// Guards every param reader below, so a screen started without extras gets the defaults
		// and not a NullPointerException.
		return (null != getIntent () && null != getIntent ().getExtras ());
	}

	protected String getStringParam (String key) {
	
		return hasIntentExtras () ? getIntent ().getExtras ().getString (key) : null;
	}

	protected String getStringParam (String key, String defaultValue) {
	
		// A missing key gives null from the one-argument form, which is then replaced: with key
		// absent, getStringParam(key, "a") returns "a".
		String s = getStringParam (key);
		
		return (s != null) ? s : defaultValue;
	}

	protected int getIntParam (String key) {
	
		// Absent extras or key both give 0, so 0 cannot be told apart from a missing value.
		return getIntParam (key, 0);
	}

	protected int getIntParam (String key, int defaultValue) {
	
		return hasIntentExtras () ? getIntent ().getExtras ().getInt (key, defaultValue) : defaultValue;
	}

	protected long getLongParam (String key) {
	
		return getLongParam (key, 0);
	}

	protected long getLongParam (String key, long defaultValue) {
	
		return hasIntentExtras () ? getIntent ().getExtras ().getLong (key, defaultValue) : defaultValue;
	}

	protected boolean getBooleanParam (String key) {
	
		// Missing extras or a missing key both read as false.
		return hasIntentExtras () ? getIntent ().getExtras ().getBoolean (key) : false;
	}

	protected boolean getBooleanParam (String key, boolean defaultValue) {
	
		return hasIntentExtras () ? getIntent ().getExtras ().getBoolean (key, defaultValue) : defaultValue;
	}

	protected void startActivity (Class<?> activityClass, Bundle extras) {

		// An explicit intent built on the application context; extras are copied in only when a
		// bundle is given, and null means none.
		Intent i = new Intent (getApplicationContext (), activityClass);

		if (null != extras) {

			i.putExtras (extras);
		}

		startActivity (i);
	}

	protected void startActivity (Class<?> activityClass) {

		startActivity (activityClass, null);
	}

	protected void startActivityForResult (Class<?> activityClass, Bundle extras, int requestCode) {

		// Same as startActivity but through startActivityForResult, so requestCode comes back in
		// onActivityResult.
		Intent i = new Intent (getApplicationContext (), activityClass);

		if (null != extras) {

			i.putExtras (extras);
		}

		startActivityForResult (i, requestCode);
	}

	protected void startActivityForResult (Class<?> activityClass, int requestCode) {

		startActivityForResult (activityClass, null, requestCode);
	}

	// 打开安卓的市场程序
	public void gotoAndroidMarket () {
		try {
            // A market: URI needs a store app; when none handles it, ActivityNotFoundException
            // leads to the same details page over the web.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralnetra.haoyun")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Android Market NOT found", e);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.ralnetra.haoyun")));
        }

	}
	
	public void accessRalnetraSite(View v) {
		// Uses the tracker set in initAnalyticsTracker, so this handler only works after onCreate
		// has run.
		tracker.trackEvent(
				 "WeeklyNotice",  // Category
				 "WebSiteLink",  // Action
				 "",  // Label
				 1);       // Value
		Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse ("http://m.brandsite.example/"));
		startActivity (i);
	}
	/**
	 * 去个人信息设置画面
	 * @param v
	 */
	public void startMomProfileActivity(View v) {
		tracker.trackEvent(
				 "Settings",  // Category
				 "NameAndDoB",  // Action
				 "",  // Label
				 1);       // Value
		startActivity(new Intent(this, MomProfileActivity.class));
	}
	
	/**
	 * 信息录入画面
	 * @param v
	 */
	public void startMomOriginalActivity(View v) {
		startActivity(new Intent(this, MomOriginalActivity.class));
	}
	
	/**
	 * 宝宝资料修改画面
	 * @param v
	 */
	public void startBabyProfileActivity(View v) {
		startActivity(new Intent(this, BabyProfileActivity.class));
	}
	
	/**
	 * 修改用户头像，调起图片选择器
	 * @param v
	 */
	protected PictureChooserDialog _dialogPictureChooser;
	/**
	 * The chooser is built once, offering all three picture sources, and reused.
	 * Checking isShowing avoids a second show call on top of an open chooser.
	 */
	public void setMomAvatar(View v) {
		if (_dialogPictureChooser == null) {
			_dialogPictureChooser = new PictureChooserDialog();
			_dialogPictureChooser.build(this, R.string.str_config_pic_menu_title,
					PictureChooserDialog.BUTTON_CAMERA | PictureChooserDialog.BUTTON_PHOTO_ALBUM | PictureChooserDialog.BUTTON_HAOYUN_ALBUM);
		}
		if (!_dialogPictureChooser.isShowing()) {
			_dialogPictureChooser.show();
		}
	}	
	/**
	 * 设置图片的处理器
	 * @param pictureHandler
	 */
	protected PictureHandler _pictureHandler;
	public void setPictureHandler(PictureHandler pictureHandler) {
		_pictureHandler = pictureHandler;
	}
	
	/**
	 * 显示帮助信息
	 */
	protected void showHelp () {

		// firstRun shows help 500 ms after scheduling, when the user may already have left, so
		// showing is skipped for a finishing activity.
		if (!isFinishing()) showDialog (DIALOG_HELP);
	}

	protected void dismissHelp () {

		dismissDialog (DIALOG_HELP);
	}

	protected boolean hasHelp () {

		// Depends only on the filename; the dialog itself also needs a non-empty getHelpTitle, so
		// a screen can pass this check yet show no help.
		return !StringUtils.isNullOrEmpty (getHelpFilename ());
	}

	protected String getHelpTitle () {

		return "";
	}

	protected String getHelpFilename () {

		return "";
	}

	private String getHelpContent () {

		// Reads helps/ plus the filename from the assets into one string; an empty filename or any
		// IOException gives "", and the stream is closed in finally with close errors only logged.
		String filename = getHelpFilename ();

		if (!StringUtils.isNullOrEmpty (filename)) {

			InputStream is = null;

			try {

				is = getAssets ().open (HELP_FOLDER + filename);
				return FileUtils.readAsString (is);

			} catch (IOException e) {

				Log.e (TAG, "", e);

			} finally {

				if (null != is) {

					try {

						is.close ();

					} catch (IOException e) {

						Log.e (TAG, "", e);
					}
				}
			}
		}

		return "";
	}

	boolean _externalStorageAvailable = false;
	boolean _externalStorageWriteable = false;

	private void updateExternalStorageState () {

		String state = Environment.getExternalStorageState ();

		// Mounted means readable and writable, mounted read-only means readable only, and any
		// other state sets both flags false.
		if (Environment.MEDIA_MOUNTED.equals (state)) {

			_externalStorageWriteable = true;
			_externalStorageAvailable = true;

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals (state)) {

			_externalStorageAvailable = true;
			_externalStorageWriteable = false;

		} else {

			_externalStorageWriteable = false;
			_externalStorageAvailable = false;
		}

		handleExternalStorageState (_externalStorageAvailable, _externalStorageWriteable);
	}

	BroadcastReceiver _externalStorageReceiver;

	protected void handleExternalStorageState (boolean externalStorageAvailable, boolean externalStorageWriteable) {
	}

	protected void startWatchingExternalStorage () {

		// Each MEDIA_MOUNTED or MEDIA_REMOVED broadcast recomputes both flags and passes them to
		// handleExternalStorageState.
		_externalStorageReceiver = new BroadcastReceiver () {

			@Override
			public void onReceive (Context context, Intent intent) {

				Log.w (TAG, "Storage: " + intent.getData ());
				updateExternalStorageState ();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction (Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction (Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry the volume's file: URI, which a filter without a scheme never
		// matches.
		filter.addDataScheme ("file");

		registerReceiver (_externalStorageReceiver, filter);
		// Called once right after registering, so the hook learns the current state at once
		// without waiting for a broadcast; stopWatchingExternalStorage unregisters the receiver
		// stored above.
		updateExternalStorageState ();
	}

	protected void stopWatchingExternalStorage () {

		unregisterReceiver (_externalStorageReceiver);
	}
	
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

		// Runs the ad teardown hook, sends any queued analytics events, then lowers the activity
		// count raised in initAnalyticsTracker.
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
	
	/**
     * Init google ads
     */
	public void initGoogleAds() {};
	
	/**
     * Resume google ads
     */
	public void resumeGoogleAds() {};

	/**
     * Set ads key by activity
     */
	public void setAdsKey() {};
	
	/**
     * Destory google ads
     */
	public void destoryGoogleAds() {};
	
	/**
	 * Click ad cancel button
	 */
	public void adsCancel(View view) {
		// Stores a disable date under the same adsKey that the delayed check in onCreate passes to
		// checkAdsEnable, then hides the container, which the layout must contain.
		SettingsUtils.setAdsDisableDate (getApplicationContext (), adsKey);
		RelativeLayout adsContainer = (RelativeLayout) findViewById(R.id.ads_container);
		adsContainer.setVisibility (View.GONE);
	}
	
	/**
	 * Shows the cancel button only once an ad has arrived, so the user cannot dismiss an empty
	 * slot; the other callbacks do nothing.
	 */
	public AdListener mAdListener = new AdListener() {
		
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
