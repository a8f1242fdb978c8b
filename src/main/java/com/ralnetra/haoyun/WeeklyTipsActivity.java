package com.ralnetra.haoyun;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.ads.GoogleAdsConst;
import com.ralnetra.haoyun.analytics.AnalyticsEventPath;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class WeeklyTipsActivity extends AbstractActivity {

	private static final String TAG = WeeklyTipsActivity.class.getSimpleName();
	protected static final String HELP_FILE = "WeeklyInfo.txt";
	// pseudo URLs the tip pages use to send commands to the activity
	private static final String BIG_PICTURE = "file://BigPicture";
	private static final String PREVIOUS_WEEK = "file://onLeftArrowClicked";
	private static final String NEXT_WEEK = "file://onRightArrowClicked";

	public static final String WEEK_INDEX = "week_index";
	public static final String NOTIFICATION_WEEK_INDEX = "notification_week_index";
	/**
	 * Inclusive bounds of the week index: onCreate clamps to them, and paging wraps from one end
	 * to the other.
	 */
	private static final int WEEKLY_START = 1;
	private static final int WEEKLY_END = 40;

	private static final String URL_TEMPLATE = "file:///android_asset/weekly_tips/week%d.html";

	private ImageButton _btnIncrease;
	private ImageButton _btnDecrease;

	private ProgressBar _loadingIndicator;
	private WebView _tipsContent;
	private int _index = WEEKLY_START;

	/**
	 * Created together with the activity, so its posts run on the thread that builds the activity;
	 * TextZoomer uses it to make WebView calls there even when a zoom starts from page script.
	 */
	private Handler _handler = new Handler();
	private TextZoomer _zoomer = new TextZoomer();

	private com.google.ads.AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An opening from a notification is counted as a Check event with value 1 before the page
		// is set up.
		if (getBooleanParam(NOTIFICATION_WEEK_INDEX)) {
			tracker.trackEvent(AnalyticsEventPath.CATEGORY_WEEKLYNOTICE,
					AnalyticsEventPath.ACTION_CHECK, AnalyticsEventPath.LABEL,
					1);
		}

		_index = getIntParam(WEEK_INDEX);

		Log.d(TAG, "activity param? week_index=" + _index);
		// Clamping keeps the page URL inside the bundled range, so 0 becomes week 1 and 45 becomes
		// week 40.
		if (_index < WEEKLY_START) {
			_index = WEEKLY_START;
		} else if (_index > WEEKLY_END) {
			_index = WEEKLY_END;
		}

		_btnIncrease = (ImageButton) findViewById(R.id.btn_increase);
		_btnIncrease.setEnabled(true);
		_btnIncrease.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
						AnalyticsEventPath.CATEGORY_WEEKLYNOTICE,
						AnalyticsEventPath.ACTION_ZOOM,
						AnalyticsEventPath.LABEL_PLUS,
						AnalyticsEventPath.VALUE);
				_zoomer.zoomIn();
			}
		});

		_btnDecrease = (ImageButton) findViewById(R.id.btn_decrease);
		_btnDecrease.setEnabled(true);
		_btnDecrease.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
						AnalyticsEventPath.CATEGORY_WEEKLYNOTICE,
						AnalyticsEventPath.ACTION_ZOOM,
						AnalyticsEventPath.LABEL_MINUS,
						AnalyticsEventPath.VALUE);
				_zoomer.zoomOut();
			}
		});

		_loadingIndicator = (ProgressBar) findViewById(R.id.fullscreen_loading_indicator);

		_tipsContent = (WebView) findViewById(R.id.tips_content);
		// Fully transparent, letting the layout background show through the page.
		_tipsContent.setBackgroundColor(Color.TRANSPARENT);
		_tipsContent.loadUrl(getWeeklyTipUrl(_index));

		WebSettings settings = _tipsContent.getSettings();
		settings.setJavaScriptEnabled(true);

		_tipsContent.addJavascriptInterface(_zoomer, "zoomer");

		_tipsContent.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only the final progress value hides the spinner; showProgressBar shows it again
				// before each later load in this view.
				if (progress >= 100) {// loading completed
					_loadingIndicator.setVisibility(View.GONE);
				}
			}

		});

		_tipsContent.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (BIG_PICTURE.equals(url)) {
					tracker.trackEvent(
							AnalyticsEventPath.CATEGORY_WEEKLYNOTICE,
							AnalyticsEventPath.ACTION_IMAGEZOOM,
							AnalyticsEventPath.LABEL,
							AnalyticsEventPath.VALUE);
					Intent intent = new Intent(getApplicationContext(),
							WeeklyPicsActivity.class);
					Bundle bundle = new Bundle();
					// The picture screen receives the current week, so it opens at the same week.
					bundle.putInt(WEEK_INDEX, _index);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (PREVIOUS_WEEK.equals(url)) {
					// Previous from week 1 wraps to 40; otherwise the index drops by one, so 12
					// becomes 11. Because the index stays within 1..40, the second test always
					// holds when the first fails.
					if (_index == WEEKLY_START) {
						_index = WEEKLY_END;
					} else if (_index > WEEKLY_START) {
						--_index;
					}
					tracker.trackEvent(
							AnalyticsEventPath.CATEGORY_WEEKLYNOTICE,
							AnalyticsEventPath.ACTION_PAGING,
							AnalyticsEventPath.LABEL_LEFT,
							AnalyticsEventPath.VALUE);
					showProgressBar();
					view.loadUrl(getWeeklyTipUrl(_index));
				} else if (NEXT_WEEK.equals(url)) {
					// Next from week 40 wraps to week 1; from 39 it moves to 40.
					if (_index == WEEKLY_END) {
						_index = WEEKLY_START;
					} else if (_index < WEEKLY_END) {
						++_index;
					}
					tracker.trackEvent(
							AnalyticsEventPath.CATEGORY_WEEKLYNOTICE,
							AnalyticsEventPath.ACTION_PAGING,
							AnalyticsEventPath.LABEL_RIGHT,
							AnalyticsEventPath.VALUE);
					showProgressBar();
					view.loadUrl(getWeeklyTipUrl(_index));
				} else if (url.startsWith("file:///android_asset/")) {
					// Another bundled page is loaded in this same view with the spinner shown.
					showProgressBar();
					view.loadUrl(url);
				} else {
					// A remote page opens in the browser, away from the script bridge of this view.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}

				return true;
			}

		});

		firstRun();
	}

	@Override
	protected int getContentViewResourceId() {
		return (R.layout.weekly_tips);
	}

	@Override
	protected String getHelpTitle() {
		return (getResources().getString(R.string.weekly_tips));
	}

	@Override
	protected String getHelpFilename() {
		return (HELP_FILE);
	}

	@Override
	protected String getFirstRunKey() {
		return ("activity.weekly_tips");
	}

	private static String getWeeklyTipUrl(int week) {
		return (String.format(URL_TEMPLATE, week));
	}

	private void showProgressBar() {
		// The visibility test skips re-showing a spinner that is already visible, and the null
		// test covers a layout without that view.
		if ((_loadingIndicator != null)
				&& (_loadingIndicator.getVisibility() != View.VISIBLE)) {
			_loadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The zoom step runs from -2 to 4 and is added to base sizes of 13 for the summary and 14 for
	 * the content, so the text spans 11/12 up to 17/18. Both the buttons and the WebView, which
	 * has it registered as "zoomer", drive this object, so the zoom methods are synchronized and
	 * the step is volatile.
	 */
	class TextZoomer {
		static final int MIN_ZOOM = -2;
		static final int MAX_ZOOM = 4;
		static final int DEFAULT_ZOOM = 0;

		static final int DEFAULT_CONTENT_SIZE = 14;
		static final int DEFAULT_SUMMARY_SIZE = 13;

		volatile int _zoom = DEFAULT_ZOOM;

		public synchronized void zoomOut() {
			// At the limit nothing is reloaded, but the buttons are still refreshed so that the
			// disabled one matches the state.
			if (_zoom <= MIN_ZOOM) {
				refreshZoomState();
				return;
			}

			--_zoom;
			refreshZoomState();
			// The posted task reads _zoom when it runs, not when it was posted. For example, one
			// zoomOut from 0 runs setTextSize(12, 13).
			_handler.post(new Runnable() {
				public void run() {
					if (_tipsContent != null) {
						_tipsContent.clearView();
						_tipsContent.loadUrl("javascript:setTextSize("
								+ (DEFAULT_SUMMARY_SIZE + _zoom) + ", "
								+ (DEFAULT_CONTENT_SIZE + _zoom) + ")");
					}
				}
			});
		}

		public synchronized void zoomIn() {
			if (_zoom >= MAX_ZOOM) {
				refreshZoomState();
				return;
			}

			// One zoomIn from 0 makes the step 1 and runs setTextSize(14, 15). At step 4 it stops,
			// which gives sizes 17 and 18.
			++_zoom;
			refreshZoomState();
			_handler.post(new Runnable() {
				public void run() {
					if (_tipsContent != null) {
						_tipsContent.clearView();
						_tipsContent.loadUrl("javascript:setTextSize("
								+ (DEFAULT_SUMMARY_SIZE + _zoom) + ", "
								+ (DEFAULT_CONTENT_SIZE + _zoom) + ")");
					}
				}
			});
		}

		/**
		 * Disables the button that would go past a limit and enables the other; between the limits
		 * both stay on. Runs on the UI thread, as the page's script calls arrive on another.
		 */
		public void refreshZoomState() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (_zoom <= MIN_ZOOM) {
						_btnDecrease.setEnabled(false);
						_btnIncrease.setEnabled(true);
					} else if (_zoom >= MAX_ZOOM) {
						_btnIncrease.setEnabled(false);
						_btnDecrease.setEnabled(true);
					} else {
						_btnDecrease.setEnabled(true);
						_btnIncrease.setEnabled(true);
					}
				}
			});
		}

	}

	@Override
	public void initGoogleAds() {
		// The banner is mWidth wide and 50 high. It is added to the ads_container_ad layout and
		// then loaded, and the listener is attached after loadAd.
		String adsId = GoogleAdsConst.ADS_WEEKLY;
		adView = new AdView(this, new com.google.ads.AdSize(mWidth, 50),
				adsId);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.ads_container_ad);
		rl.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		adView.setAdListener(mAdListener);

	}

	@Override
	public void setAdsKey() {
		adsKey = GoogleAdsConst.ADS_WEEKLY;
	}

	@Override
	public void resumeGoogleAds() {
		// Shows or hides the ads_container layout according to the settings check for adsKey.
		// Until initGoogleAds has created a banner, neither branch runs and the layout is left as
		// it is.
		boolean enable = SettingsUtils.checkAdsEnable(getApplicationContext(),
				adsKey);
		if (adView != null && !enable) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.ads_container);
			rl.setVisibility(View.GONE);
		} else if (adView != null && enable) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.ads_container);
			rl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void destoryGoogleAds() {
		// The null test covers a screen whose banner was never created.
		if (adView != null) {
			adView.destroy();
		}
	}
}
