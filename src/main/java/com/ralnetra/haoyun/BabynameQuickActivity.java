/*
 * Picks names at random by spinning two cyclic wheels, one of boy names and one of girl names.
 * loadData splits the parsed names by gender into lists repeated five times, and those lists back
 * both the wheel adapters and the index lookups in the meaning handlers. The wheels spin once on
 * opening when the KEY_RUNNING parameter is set. They also spin when an accelerometer shake passes
 * SHAKE_THRESHOLD, with the listener registered in onResume and removed in onPause. _running is
 * set for the 2000 ms each spin lasts and cleared by a delayed task on _handler, so shakes during
 * a spin are ignored.
 */
package com.ralnetra.haoyun;

import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.bean.Babyname;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.BabynameArrayWheelAdapter;
import com.ralnetra.haoyun.widget.wheel.WheelView;
import com.ralnetra.haoyun.widget.wheel.adapters.WheelViewAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabynameQuickActivity extends AbstractActivity implements SensorListener {

    @SuppressWarnings("unused")
    private static final String TAG = BabynameQuickActivity.class.getSimpleName();
    
    public static final String KEY_RUNNING = "running";
    
    private WheelView _wheelBoy;
    private WheelView _wheelGirl;
    private WheelViewAdapter _boyWheelAdapter;
    private WheelViewAdapter _girlWheelAdapter;
    private List<Babyname> _boynames = new ArrayList<Babyname>();
    private List<Babyname> _girlnames = new ArrayList<Babyname>();
    /**
     * Set while the wheels spin; onSensorChanged returns early while it is true, and a delayed
     * runnable clears it.
     */
    private transient boolean _running;
    private Handler _handler = new Handler();

    private SensorManager sensorMgr;
    private float x;
    private float y;
    private float z;
    private float last_x;
    private float last_y;
    private float last_z;
    /**
     * Time of the last sampled reading; it starts at 0, so the first reading always passes the 100
     * ms throttle.
     */
    private transient long lastUpdate;

    /**
     * Compared with the speed value computed in onSensorChanged, not with a physical unit.
     */
    public static final int SHAKE_THRESHOLD = 2500;
    
    

    private AdView adView;
    
    private SoundPool _soundPool;
    private int _soundTurn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _wheelBoy = (WheelView) findViewById(R.id.wheelview_boy);
        _wheelGirl = (WheelView) findViewById(R.id.wheelview_girl);

        loadData();
        _boyWheelAdapter = new BabynameArrayWheelAdapter<Babyname>(this, _boynames
                .toArray(new Babyname[0]));
        _girlWheelAdapter = new BabynameArrayWheelAdapter<Babyname>(this, _girlnames
                .toArray(new Babyname[0]));

        _wheelBoy.setViewAdapter(_boyWheelAdapter);
        // Each wheel starts on a random index below its list size.
        _wheelBoy.setCurrentItem(random(_boynames.size()));
        _wheelBoy.setCyclic(true);
        _wheelBoy.setEnabled(false);
        _wheelBoy.setSoundEffectsEnabled(true);
        _wheelBoy.setInterpolator(new AnticipateOvershootInterpolator());
        _wheelGirl.setViewAdapter(_girlWheelAdapter);
        _wheelGirl.setCurrentItem(random(_girlnames.size()));
        _wheelGirl.setCyclic(true);
        _wheelGirl.setEnabled(false);
        _wheelGirl.setInterpolator(new AnticipateOvershootInterpolator());
        
        if (getBooleanParam(KEY_RUNNING)) {
        	// After 200 ms both wheels spin for 2000 ms; the second task fires at 2200 ms, so
        	// _running stays true for the whole spin.
        	_handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    _running = true;
                    _wheelBoy.scroll(random(_boynames.size()), 2000);
                    _wheelGirl.scroll(random(_girlnames.size()), 2000);
                }
            }, 200);
        	_handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    _running = false;
                }
            }, 200 + 2000);
        }
        
        // The pool plays at most one stream at a time; load returns the sound id that
        // playSoundTurn checks.
        _soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        _soundTurn = _soundPool.load(getApplicationContext(), R.raw.turn, 1);
    }
    
    public void playSoundTurn() {
    	// The sound plays only when load returned a positive id; it plays at full volume in both
    	// channels, once, at normal rate.
    	if (_soundTurn > 0)
    		_soundPool.play(_soundTurn, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    private void loadData() {
        _boynames.clear();
        _girlnames.clear();

        List<Babyname> boynames = new ArrayList<Babyname>();
        List<Babyname> girlnames = new ArrayList<Babyname>();

        InputStream is = getResources().openRawResource(R.raw.babynames);
        try {
            String str = FileUtils.readAsString(is);
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.optJSONArray("babynames");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject section = jsonArray.getJSONObject(i);
                JSONArray names = section.optJSONArray("names");
                for (int j = 0; j < names.length(); j++) {
                    Babyname babyname = new Babyname(names.getJSONObject(j));
                    // Names marked as neither boy nor girl are left out of both wheels.
                    if (babyname.isBoy())
                        boynames.add(babyname);
                    else if (babyname.isGirl())
                        girlnames.add(babyname);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        Log.d(TAG, "boy names: " + boynames.size() + ", girl names: " + girlnames.size());
        // Each pass shuffles the lists in place and appends them, so the wheel lists hold every
        // name five times in blocks of different order; 200 boy names give 1000 wheel entries.
        for (int i = 0; i < 5; i++) {
            Collections.shuffle(boynames);
            _boynames.addAll(boynames);
            Collections.shuffle(girlnames);
            _girlnames.addAll(girlnames);
        }
    }

    public void startBabynameMeaningActivity(View v) {
        Bundle bundle = new Bundle();
        // An empty name is passed so the meaning screen opens with no name chosen.
        bundle.putString("baby_name", "");
        startActivity(BabynameMeaningActivity.class, bundle);
    }

    public void startBoyNameMeaningActivity(View v) {
        // The wheel index is used directly in _boynames, which is the same array the boy adapter
        // was built from; the bounds check skips any index outside the list.
        int position = _wheelBoy.getCurrentItem();
        if (position >= 0 && position < _boynames.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("baby_name", _boynames.get(position).getName());
            tracker.trackEvent("Naming", "QuickNaming", "BoyInfo", 1);
            startActivity(BabynameMeaningActivity.class, bundle);
        }
    }

    public void startGirlNameMeaningActivity(View v) {
        // Same lookup as the boy wheel, against _girlnames and the girl wheel.
        int position = _wheelGirl.getCurrentItem();
        if (position >= 0 && position < _girlnames.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("baby_name", _girlnames.get(position).getName());
            tracker.trackEvent("Naming", "QuickNaming", "GirlInfo", 1);
            startActivity(BabynameMeaningActivity.class, bundle);
        }
    }

    private int random(int max) {
        // Math.random() is below 1, so the result runs from 0 to max - 1; for example max 1000 and
        // 0.4567 give 456, and max 0 gives 0.
        int ran = (int) (Math.random() * max);
        Log.d(TAG, "random: " + ran + "/" + max);
        return ran;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only when sensorMgr is null avoids adding the listener twice; onPause sets
        // it back to null so the next resume registers again.
        if (sensorMgr == null) {
            sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorMgr.registerListener(this,
                    SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorMgr = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The sound pool is released before the activity finishes being destroyed.
        _soundPool.release();
        super.onDestroy();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.babyname_quick;
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            // This return comes before the throttle, so readings during a spin do not update
            // last_x, last_y or last_z; the next reading is compared with values from before the
            // spin.
            if (_running)
                return;
            long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];

                // The change in the summed axes per millisecond is scaled by 10000; a change of 30
                // over 110 ms gives about 2727, which passes the threshold of 2500.
                float speed = (Math.abs(x + y + z - last_x - last_y - last_z) / diffTime) * 10000;

                // The previous values are updated on every sampled reading, whether or not it
                // counts as a shake.
                last_x = x;
                last_y = y;
                last_z = z;

                if (speed > SHAKE_THRESHOLD) {
                    _running = true;
                    tracker.trackEvent("Naming", "QuickNaming", "Shake", 1);
                    Log.d("sensor", "shake detected w/ speed: " + speed);
                    _wheelBoy.scroll(random(_boynames.size()), 2000);
                    _wheelGirl.scroll(random(_girlnames.size()), 2000);

                    // Clears _running when the 2000 ms spin has had time to finish, so new shakes
                    // are accepted again.
                    _handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            _running = false;
                        }
                    }, 2000);

                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
    }
    
	@Override
	public void initGoogleAds() {
		// Same banner setup as the other screens, attached to ads_container_ad.
		adView = new AdView(this, new AdSize(mWidth,50), "/00000000/AD_UNIT_ID_PLACEHOLDER");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_container_ad);
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		adView.setAdListener(mAdListener);
	}
	
	@Override
	public void setAdsKey() {
		adsKey = "/00000000/AD_UNIT_ID_PLACEHOLDER";
	}

	@Override
	public void resumeGoogleAds() {
		
        // The container is shown or hidden by the ads setting, but only once a banner exists.
        boolean adsEnable = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
		
        if(adView != null && !adsEnable){
        	 RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_container);
        	 layout.setVisibility(View.GONE);
        }else if(adView != null && adsEnable){
        	 RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_container);
        	 layout.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void destoryGoogleAds() {
		if(adView != null){
			adView.destroy();
		}
	}
}
