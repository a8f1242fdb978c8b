// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves. It fetches no ad: loadAd
// shows a blank placeholder banner of the asked size and tells the listener that an ad arrived.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
	private final AdSize adSize;
	private AdListener listener;
	private boolean destroyed;

	/**
	 * adUnitId is ignored here, while the real AdView asks for ads for that unit.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setVisibility(View.INVISIBLE);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Posted, so that a listener set just after loadAd hears of the ad too.
		post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				float density = getResources().getDisplayMetrics().density;
				ViewGroup.LayoutParams params = getLayoutParams();
				if (params != null) {
					params.width = (int) (adSize.width * density);
					params.height = (int) (adSize.height * density);
					setLayoutParams(params);
				}
				setBackgroundColor(Color.LTGRAY);
				setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
