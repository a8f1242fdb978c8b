/*
 * Shows one recorded fetal-movement session: its start time, total duration and one row per
 * movement, newest first. onCreate reads the session id passed from the history list, loads the
 * session from FetalMovementDBHelper when the id is positive, and builds a HeaderAdapter over the
 * rows made by loadData. The delete handler removes the session by the same id and closes the
 * screen, and the ad hooks create, show or hide, and destroy a banner.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.FetalMovement;
import com.ralnetra.haoyun.db.FetalMovementDBHelper;
import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.HeaderAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetalMovementDetailActivity extends AbstractActivity {

	private static final String TAG = FetalMovementDetailActivity.class
		.getSimpleName();

	private FetalMovementDBHelper _dbHelper = new FetalMovementDBHelper(this);
	private FetalMovement _fetalMovement    = new FetalMovement();
	private List<Map<String, Object>> _data = new ArrayList<Map<String, Object>>();
	private BaseAdapter _adapter;
	// 从历史列表中传递过来的pos id
	private long _id                        = -1;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView textStartAt = (TextView)findViewById(R.id.text_start);
		TextView textDuration = (TextView)findViewById(R.id.text_duration);
		ListView list = (ListView)findViewById(R.id.ListView01);

		// -1 is used when no id was passed; only positive ids are looked up, otherwise the empty
		// FetalMovement created with the field is shown.
		_id = getIntent().getExtras().getLong("fetal_movement_id", -1L);
		Log.d(TAG, "passed fetal movement id from history: " + _id);

		if (_id > 0) {
			_fetalMovement = _dbHelper.getFetalMovement(_id);
		}

		// getFetalMovement may return null, so blank text and no rows are shown then.
		textStartAt.setText(getResources().getString(R.string.start_time,
			_fetalMovement == null ? "" : _fetalMovement.getStartedAtAsString()));
		textDuration.setText(getResources().getString(R.string.duration_time,
			_fetalMovement == null ? "" : _fetalMovement.getDurationAsString()));

		loadData();
		_adapter = new HeaderAdapter(this, _data, R.layout.kick_detail_header,
			R.layout.kick_detail, new String[] {"text_number", "text_time_at",
				"text_time"}, new int[] {R.id.text_number, R.id.text_time_at,
				R.id.text_time});

		list.setAdapter(_adapter);
	}

	private void loadData() {
		if (_fetalMovement == null) {
			return;
		}
		List<Integer> times = _fetalMovement.getTimes();
		List<String> strTimes = DateUtils.transform(times, _fetalMovement
			.getStartedAt());
		// Iterates backwards so the latest movement comes first while keeping its own number: with
		// three movements the rows read 03, 02, 01.
		for (int i = times.size() - 1; i >= 0; i--) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text_number", String.format("%02d", i + 1));
			// DateUtils.transform may return fewer strings than there are times; rows past its end
			// show the conversion-failed text instead.
			map.put("text_time_at", i < strTimes.size() ? strTimes
				.get(i) : "时间格式转换失败");
			map.put("text_time", _fetalMovement.getTimeAsString(i));
			_data.add(map);
		}
	}

	public void delete(View v) {
		// Deletes by the passed id whether or not a session was loaded, then closes this screen.
		new FetalMovementDBHelper(this).delete(_id);
		finish();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.fetal_movement_detail;
	}

	@Override
	public void initGoogleAds() {
        // The banner is mWidth wide and 50 high, added to the ad container and loaded at once.
        adView = new AdView(this, new AdSize(mWidth, 50), "YOUR_AD_UNIT_ID");
        RelativeLayout view = (RelativeLayout) findViewById(R.id.ads_container_ad);
        view.addView(adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        adView.setAdListener(mAdListener);
	}

	@Override
	public void setAdsKey() {
        adsKey = "YOUR_AD_UNIT_ID";
	}

	@Override
	public void resumeGoogleAds() {
		// The container is shown or hidden from the ads setting stored under adsKey, which
		// setAdsKey fills; nothing changes while no banner has been created.
		boolean adsEnable = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
		if(adView != null && !adsEnable) {
			RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.ads_container);
			rlParent.setVisibility(View.GONE);
		} else if(adView != null && adsEnable) {
			RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.ads_container);
			rlParent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void destoryGoogleAds() {
		if(adView != null) adView.destroy();
	}
}
