/*
 * Menu screen for the baby-naming features that also listens to the accelerometer. Each button
 * opens one naming activity, and a strong enough shake opens BabynameQuickActivity with a
 * "running" flag set. The sensor listener is registered in onResume and removed in onPause, so
 * shakes are noticed only while the screen is in front. The ad hooks follow the same pattern as
 * BabyGenderActivity.
 */
package com.ralnetra.haoyun;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.util.SettingsUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class BabyNameActivity extends AbstractActivity implements SensorListener {

	protected static final String	HELP_FILE	= "BabyName.txt";

	private Handler					_handler	= new Handler();

	private AdView adView;

	private SensorManager sensorMgr;
	/**
	 * Latest accelerometer readings; last_x, last_y and last_z hold the previous sampled ones for
	 * the change calculation.
	 */
	private float x,y,z;
	private float last_x,last_y,last_z;
	/**
	 * Time of the last sampled reading in milliseconds; it starts at 0.
	 */
	private transient long lastUpdate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		firstRun();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This null check, together with clearing sensorMgr in onPause, keeps the listener
		// registered at most once per resume.
		if(sensorMgr==null) {
            sensorMgr = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
            sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, 
                    SensorManager.SENSOR_DELAY_GAME);
        }
	}
	
	@Override
    protected void onPause() {
        if(sensorMgr!=null) {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            // Nulled so that the next onResume registers the listener again.
            sensorMgr=null;
        }
        super.onPause();
    }
	
	public void startBabynameSearchActivity(View v) {
		tracker.trackEvent("Naming", "NameSearch", "Select", 1);
		this.startActivity(BabynameSearchActivity.class);
	}

	public void startBabynamePopularActivity(View v) {
		tracker.trackEvent("Naming", "Popular", "Select", 1);
		this.startActivity(BabynamePopularActivity.class);
	}
	
	public void startBabynameFavoritedActivity(View v) {
		tracker.trackEvent("Naming", "Favorite", "Select", 1);
		this.startActivity(BabynameFavoritedActivity.class);
	}
	
	public void startBabynameQuickActivity(View v) {
		tracker.trackEvent("Naming", "QuickNaming", "Select", 1);
		this.startActivity(BabynameQuickActivity.class);
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.baby_name;
	}

	@Override
	protected String getHelpTitle() {
		return this.getResources().getString(R.string.baby_name);
	}

	@Override
	protected String getHelpFilename() {
		return HELP_FILE;
	}

	@Override
	protected String getFirstRunKey() {
		return "activity.baby_name";
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100) {
                // Because lastUpdate starts at 0, the first reading always passes with a huge
                // diffTime. Its speed is then near zero, so that reading only primes last_x,
                // last_y and last_z.
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
 
                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];
 
                // Speed is the change in the summed axes per millisecond, scaled by 10000. For
                // example, a change of 1.2 over 120 ms gives 1.2 / 120 * 10000 = 100. The division
                // is done in float because the numerator is a float.
                float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;
                
                last_x = x;
                last_y = y;
                last_z = z;
                
                // Every sample above the threshold calls startActivity, so a long shake can
                // trigger it more than once, at most once per 100 ms window.
                if (speed > BabynameQuickActivity.SHAKE_THRESHOLD) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("running", true);

					tracker.trackEvent("Naming", "Shake", "", 1);

                    this.startActivity(BabynameQuickActivity.class, bundle);
                }
            }

		}
		
	}
	
	public void initGoogleAds(){
		adView = new AdView(this, new AdSize(mWidth, 50),
				"/YOUR_NETWORK_CODE/YOUR_NAMING_AD_UNIT_ID");

		// bind the adView with layout
		RelativeLayout baseLayout = (RelativeLayout) this.findViewById(R.id.ads_container_ad);
		baseLayout.addView(adView);

		adView.loadAd(new AdRequest());
		adView.setAdListener(mAdListener);
	}
	
	@Override
	public void setAdsKey() {
		adsKey = "/YOUR_NETWORK_CODE/YOUR_NAMING_AD_UNIT_ID";
	}
	
	public void resumeGoogleAds(){
		// As in BabyGenderActivity, the ad container follows SettingsUtils.checkAdsEnable for
		// adsKey only when an ad view exists.
		boolean adsEnable = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
		if(adView != null && !adsEnable){
			RelativeLayout adRelativeLayout = (RelativeLayout)this.findViewById(R.id.ads_container);
			adRelativeLayout.setVisibility(View.GONE);
		}else if(adView != null && adsEnable){
			RelativeLayout adRelativeLayout = (RelativeLayout)this.findViewById(R.id.ads_container);
			adRelativeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void destoryGoogleAds(){
		// Only an ad view built by initGoogleAds is destroyed; without one this does nothing.
		if(adView != null){
			adView.destroy();
		}
	}
}
