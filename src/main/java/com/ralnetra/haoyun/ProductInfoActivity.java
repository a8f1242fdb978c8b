/*
 * Shows one product passed in as JSON: its picture, title and price, plus an HTML description
 * loaded from the app assets into a WebView. TextZoomer keeps a zoom step between -2 and 4 and
 * enables or disables the two zoom buttons to match. It also calls the page's setTextSize function
 * with the step plus 15. The description panel toggles between its layout y and a y computed from
 * the screen height, with an arrow showing the current state. Other buttons open a full picture
 * screen or place a phone call.
 */
package com.ralnetra.haoyun;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Product;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoActivity extends AbstractActivity {

	/**
	 * Extras key for a JSON object whose "product" member describes the product.
	 */
	public static final String KEY_PRODUCT_JSON = "product_json";

	private static final String TAG = ProductInfoActivity.class
			.getSimpleName();

	/**
	 * %d takes the SKU; for example, SKU 12 loads products/12.html from the assets.
	 */
	private static final String URL_TEMPLATE = "file:///android_asset/products/%d.html";

	/**
	 * Asset-relative picture path formatted with the SKU, for example product_pics/12.jpg.
	 */
	public static final String PRODUCT_PIC_PATH = "product_pics/%d.jpg";

	private Product _product;
	private WebView _webviewProductInfo;
	/**
	 * Created during activity construction, so it posts to the main thread; the zoom methods use
	 * it to reach the WebView.
	 */
	private Handler _handler = new Handler();
	private TextZoomer _zoomer = new TextZoomer();
	private ImageButton _btnDecrease, _btnIncrease;
	private ImageView _productPicture;
	private TextView _productTitle;
	private TextView _productPrice;
	private ProgressBar _loadingIndicator;
	private ViewGroup _webviewWrapper;
	/**
	 * The wrapper's y as given by the layout, restored when the panel collapses.
	 */
	private int _initYPos;
	/**
	 * The wrapper's y in the expanded state, set in onCreate from the screen height.
	 */
	private int _zoomYPos;
	/**
	 * True while the description panel is expanded; flipped only by expandWebView.
	 */
	private transient boolean _expand;
	private ImageView _upArrow, _downArrow;

	// Google AD
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().getExtras() != null) {
			String productJsonStr = getIntent().getExtras().getString(
					KEY_PRODUCT_JSON);
			try {
				// Parse errors are only logged. Everything below reads _product, so a valid
				// product JSON in the extras is a precondition.
				_product = new Product((new JSONObject(productJsonStr)
						.getJSONObject("product")));
			} catch (JSONException e) {
				Log.e(TAG, productJsonStr, e);
			}
		}

		_productPicture = (ImageView) findViewById(R.id.image_product_pic);
		_productTitle = (TextView) findViewById(R.id.text_product_title);
		_productPrice = (TextView) findViewById(R.id.text_product_price);

		_productPicture.setImageBitmap(FileUtils.readAsBitmap(this,
				String.format(PRODUCT_PIC_PATH, _product.getSku())));
		// Title
		_productTitle.setText(getString(R.string.product_info_title, _product
				.getBrand(), _product.getName(), _product.getGuige()));
		// Price
		_productPrice.setText(String.format("%,.2f", (double) _product.getPrice()));

		_btnIncrease = (ImageButton) findViewById(R.id.btn_increase);
		// Both buttons start enabled, which matches the default zoom step of 0.
		_btnIncrease.setEnabled(true);
		_btnIncrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_zoomer.zoomIn();
			}
		});

		_btnDecrease = (ImageButton) findViewById(R.id.btn_decrease);
		_btnDecrease.setEnabled(true);
		_btnDecrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_zoomer.zoomOut();
			}
		});

		_loadingIndicator = (ProgressBar) findViewById(R.id.fullscreen_loading_indicator);
		_webviewWrapper = (ViewGroup) findViewById(R.id.webview_product_info_wrapper);
		_upArrow = (ImageView) findViewById(R.id.background_product_info_uparrow);
		_downArrow = (ImageView) findViewById(R.id.background_product_info_downarrow);

		// The panel starts collapsed, showing the up arrow.
		switchArrow(true);

		_webviewProductInfo = (WebView) findViewById(R.id.webview_product_info);
		_webviewProductInfo.setBackgroundColor(Color.TRANSPARENT);
		_webviewProductInfo.clearView();
		_webviewProductInfo.loadUrl(String.format(URL_TEMPLATE, _product
				.getSku()));
		// JavaScript must be on for the setTextSize calls, and page script can reach TextZoomer
		// under the name "zoomer".
		_webviewProductInfo.getSettings().setJavaScriptEnabled(true);
		_webviewProductInfo.addJavascriptInterface(_zoomer, "zoomer");

		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) _webviewWrapper
				.getLayoutParams();
		_initYPos = params.y;
		// For an 800 px high display, (800/480)^2 is about 2.78, so 35 * 2.78 ≈ 97.2, which
		// truncates to 97 px.
		_zoomYPos = (int) (35 * getScaleFactor());

		_webviewProductInfo.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Hides the full-screen spinner once the page reports 100 percent loaded.
				if (progress >= 100) {
					_loadingIndicator.setVisibility(View.GONE);
				}
			}
		});
	}

	/*
	 * Button click actions
	 */
	private void switchArrow(boolean upOn) {
		if (upOn) {
			_upArrow.setVisibility(View.VISIBLE);
			_downArrow.setVisibility(View.GONE);
		} else {
			_upArrow.setVisibility(View.GONE);
			_downArrow.setVisibility(View.VISIBLE);
		}
	}

	public void startProductPictureActivity(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("product_sku", _product.getSku());

		// Analytics for Detail Zoom Image
		tracker.trackEvent("ProductInfo",
				"ZoomImage", 
				_product.getBrand() + _product.getName(), 1);
		startActivity(ProductPictureActivity.class, bundle);

	}

	public void orderCall(View v) {
		// Dashes are stripped before building the tel: URI. ACTION_CALL dials at once and needs
		// the CALL_PHONE permission.
		String phone = getString(R.string.str_phone_nummber).replace("-", "");
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));

		// Analytics for Order
		tracker.trackEvent("ProductInfo",
				"Order", 
				_product.getBrand() + _product.getName(), 1);
		startActivity(i);

	}

	/**
	 * Each call flips _expand. Collapsing restores _initYPos and shows the up arrow; expanding
	 * moves the wrapper to _zoomYPos and shows the down arrow.
	 */
	public synchronized void expandWebView(View v) {
		if (_expand) {
			_expand = false;

			// Analytics for Collapse
			tracker.trackEvent("ProductInfo",
					"Collapse", 
					_product.getBrand() + _product.getName(), 1);

			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) _webviewWrapper
					.getLayoutParams();
			params.y = _initYPos;

			// The changed params must be set back for the layout to apply the new y.
			_webviewWrapper.setLayoutParams(params);
			switchArrow(true);
		} else {
			_expand = true;

			// Analytics for Expand
			tracker.trackEvent("ProductInfo",
					"Expand", 
					_product.getBrand() + _product.getName(), 1);

			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) _webviewWrapper
					.getLayoutParams();

			params.y = _zoomYPos;

			_webviewWrapper.setLayoutParams(params);
			switchArrow(false);
		}
	}

	private float getScaleFactor() {
		DisplayMetrics metrics = new DisplayMetrics();
		(getWindowManager().getDefaultDisplay()).getMetrics(metrics);
		// This is the squared ratio of display height to 480 px: 480 gives 1.0 and 960 gives 4.0.
		// A height of 0 or less falls back to 1.0.
		return metrics.heightPixels > 0 ? (float) Math
				.pow(metrics.heightPixels / 480f, 2) : 1.0f;
	}

	/*
	 * zoom in/out font size
	 */
	class TextZoomer {
		/**
		 * Base font size of the page. The size sent is this base plus _zoom, so it ranges from 13
		 * to 19.
		 */
		static final int DEFAULT_CONTENT_SIZE = 15;
		static final int MAX_ZOOM = 4;
		static final int DEFAULT_ZOOM = 0;
		static final int MIN_ZOOM = -2;
		transient int _zoom = DEFAULT_ZOOM;

		public void zoomOut() {
			// At the floor, only the button states are refreshed; no event is tracked and the page
			// is left alone.
			if (_zoom <= MIN_ZOOM) {
				refreshZoomState();
			} else {

				// Analytics for Zoom Out
				tracker.trackEvent(
						"ProductInfo",
						"ZoomFont", 
						_product.getBrand() + _product.getName(), 1);

				_zoom--;
				refreshZoomState();
				// For example, from step 0 zoomOut sets _zoom to -1 and the page receives
				// setTextSize(14). The runnable reads _zoom when it runs, not when it is posted.
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (_webviewProductInfo != null) {
							_webviewProductInfo.clearView();
							_webviewProductInfo
									.loadUrl("javascript:setTextSize("
											+ (_zoom + DEFAULT_CONTENT_SIZE)
											+ ")");

						}
					}
				});
			}
		}

		public void zoomIn() {
			// At the ceiling, only the button states are refreshed; otherwise the step rises by
			// one, so step 3 becomes 4 and sends setTextSize(19).
			if (_zoom >= MAX_ZOOM) {
				refreshZoomState();
			} else {

				// Analytics for Zoom In
				tracker.trackEvent(
						"ProductInfo",
						"ZoomFont", 
						_product.getBrand() + _product.getName(), 1);

				_zoom++;
				refreshZoomState();
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (_webviewProductInfo != null) {
							_webviewProductInfo.clearView();
							_webviewProductInfo
									.loadUrl("javascript:setTextSize("
											+ (_zoom + DEFAULT_CONTENT_SIZE)
											+ ")");
						}
					}
				});
			}
		}

		/**
		 * Disables decrease at -2 and increase at 4; between the bounds both buttons are enabled.
		 */
		public void refreshZoomState() {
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
	}

	/*
	 * abstract methods' implementation
	 */
	@Override
	protected int getContentViewResourceId() {
		return R.layout.product_info;
	}

	// Google AD
	@Override
	public void initGoogleAds() {
		adView = new AdView(this, new AdSize(mWidth, 50),
				"YOUR_AD_UNIT_ID");
		RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_container_ad);
		container.addView(adView);
		adView.loadAd(new AdRequest());
		adView.setAdListener(mAdListener);
	}

	@Override
	public void setAdsKey() {
		adsKey = "YOUR_AD_UNIT_ID";
	}

	@Override
	public void resumeGoogleAds() {
		boolean adsEnable = SettingsUtils.checkAdsEnable(
				getApplicationContext(), adsKey);
		// Visibility follows the ads-enabled setting once adView exists; while adView is null the
		// container is left unchanged.
		if (adView != null && !adsEnable) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_container);
			container.setVisibility(View.GONE);
		} else if (adView != null && adsEnable) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_container);
			container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void destoryGoogleAds() {
		if (adView != null) {
			adView.destroy();
		}
	}
}
