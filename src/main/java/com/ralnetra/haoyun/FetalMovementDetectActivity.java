/*
 * Times one fetal-movement counting session of at most one hour and saves it to the database.
 * onResume recomputes elapsed seconds from the record's start time and starts a daemon Timer; each
 * second the Timer sends a message to the UI Handler, which adds a second and redraws the
 * stopwatch. Taps on record store the current second in the record and rebuild the newest-first
 * list. onPause stops the timer and vibrator and writes the duration. The screen closes itself at
 * the hour cap or when the count reaches MAX_COUNT.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 胎动检测界面.
 * 
 * 具体更新文字显示内容的有两处：onResume的时候，调用updateStopwatch函数；每秒更新一次的Timer的Handler，调用updateStopwatch函数。
 * 在onResume中重新创建Timer，在onPause中结束Timer。
 * */
public class FetalMovementDetectActivity extends AbstractActivity {
	/** Log tag */
	private static final String TAG = FetalMovementDetectActivity.class.getSimpleName();

	/**
	 * The only message the timer task sends; handleMessage counts one second per message.
	 */
	private static final int MSG_WHAT = 1; // 消息类型

	private TextView _textStartedAt, _textStopwatchHour, _textStopwatchMinute, _textStopwatchSecond;
	private ListView _listView;

	private FetalMovementDBHelper _dbHelper = new FetalMovementDBHelper(this);
	/** 胎动实体类 */
	private FetalMovement _fetalMovement = new FetalMovement();
	/** 每秒更新一次的Timer */
	private Timer _timer;
	/** 列表数据：用于表示每次统计的数据 */
	private List<Map<String, Object>> _data = new ArrayList<Map<String, Object>>();

	/** 已经计时秒数 */
	private transient int _seconds = 0;
	/** 记录胎动时使用的锁 */
	private byte[] _lock = new byte[0];
	/** vibrator */
	private Vibrator _vibrator;

	/** BaseAdapter for _data */
	private BaseAdapter _adapter;

	private AdView adView;

	/** Handler，目标是UI线程 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT:
				// Runs on the UI thread, adding to the value onResume derived from the wall clock,
				// so any drift lasts only until the next onResume.
				++_seconds;
				if (!updateStopwatch()) { // 最多计时60分钟
					FetalMovementDetectActivity.this.finish();
				}
				Log.d(TAG, "Handler handle message for 1 second: " + _seconds);
			default:
				break;
			}
		}
	};
	
	@Override  
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// findViews
		_textStartedAt = (TextView) findViewById(R.id.text_start);
		_textStopwatchHour = (TextView) findViewById(R.id.text_stopwatch_hour);
		_textStopwatchMinute = (TextView) findViewById(R.id.text_stopwatch_minute);
		_textStopwatchSecond = (TextView) findViewById(R.id.text_stopwatch_second);
		_listView = (ListView) findViewById(R.id.ListView01);

		// Without a positive id in the extras, the new FetalMovement from the field initializer is
		// kept.
		long id = -1;
		// reload record from bundle, if user quit and re-enter it
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getLong(FetalMovementHistoryActivity.FETAL_MOVEMENT_ID, -1);
		}
		if (id > 0) {
			Log.d(TAG, "Reload the detecting fetal movement: id=" + id);
			_fetalMovement = _dbHelper.getFetalMovement(id);
		}

		_textStartedAt.setText(getResources().getString(R.string.start_time, _fetalMovement.getStartedAtAsStringOnlyTime()));
		loadData(); // 读取数据

		// The key array and the view id array pair up by index, so their order must match.
		_adapter = new HeaderAdapter(this, _data, R.layout.kick_detail_header, R.layout.kick_detail, new String[]{"text_number", "text_time_at", "text_time"}, new int[]{R.id.text_number, R.id.text_time_at, R.id.text_time});
		_listView.setAdapter(_adapter);

	}
	
	private void loadData() {
		Map<String, Object> map;
		List<Integer> times = _fetalMovement.getTimes();
		List<String>  timesAt = DateUtils.transform(times, _fetalMovement.getStartedAt());
		// Walks backwards so the newest tap is on top while keeping its chronological number, e.g.
		// times [30, 95, 200] give rows 03, 02, 01.
		for (int i = times.size() - 1; i >= 0; --i) {
			map = new HashMap<String, Object>();
			map.put("text_number", String.format("%02d", (i + 1))); // number
			// Falls back to a fixed text when DateUtils returns fewer entries than there are
			// times.
			map.put("text_time_at", (i < timesAt.size() ? timesAt.get(i) : "时间格式转换失败")); // at
			map.put("text_time", _fetalMovement.getTimeAsString(i)); // time
			_data.add(map);
		}
	}

	/** 重新加载数据 */
	private void reloadData() {
		// loadData only appends, so the list must be emptied first or rows would repeat.
		_data.clear();
		loadData();
		_adapter.notifyDataSetChanged();
	}

	/**
	 * 更新已经过去时间
	 * @return 如果过去的时间达到1个小时，返回false； 否则返回true
	 * */
	private synchronized boolean updateStopwatch() {
		// Clamping and all three fields use this one copy, so the digits shown stay consistent.
		int seconds = _seconds; // _second is a variable on the heap, and it can be accessed by multiple threads
		if (seconds > FetalMovement.ONE_HOUR_IN_SECONDS) {
			seconds = FetalMovement.ONE_HOUR_IN_SECONDS;
		}
		// With a cap above 125, 125 seconds shows as hour 0, minute (125 % cap) / 60 = 2, second
		// 5, i.e. 00:02:05; the hour field reads 01 only at the cap.
		_textStopwatchHour.setText(String.format("%02d", seconds / FetalMovement.ONE_HOUR_IN_SECONDS));
		_textStopwatchMinute.setText(String.format("%02d", (seconds % FetalMovement.ONE_HOUR_IN_SECONDS) / 60));
		_textStopwatchSecond.setText(String.format("%02d", (seconds % 60)));
		// False once the clamped value reaches the cap, which both the Handler and onResume use to
		// close the screen.
		return seconds < FetalMovement.ONE_HOUR_IN_SECONDS;
	}

	private void setFetalMovementDuration() {
		int duration = _seconds;
		// Clamped the same way as the display, so a session resumed long after its start is stored
		// as exactly one hour.
		if (duration > FetalMovement.ONE_HOUR_IN_SECONDS) {
			duration = FetalMovement.ONE_HOUR_IN_SECONDS;
		}
		_fetalMovement.setDuration(duration);
	}

	/** 更新胎动记录 */
	private void save() {
		// The duration must be set before update so the row holds the current elapsed time.
		setFetalMovementDuration();
		_dbHelper.update(_fetalMovement);
	}

	/** 当这个Activity暂停的时候，结束定时器并保存记录 */
	@Override  
    protected void onPause() {
		if (null != _timer) {
			_timer.cancel();
			// Set to null so that the null check in onResume creates a fresh timer.
			_timer = null;
		}
		if (_vibrator != null) {
			_vibrator.cancel();
		}
		// save play data
		save();
		super.onPause();
	}

	/** 回到前台时，重新创建Timer */
	@Override
	protected void onResume() {
		// 如果秒表有计时，从上次退出到目前，计算从startedAt到now的毫秒数，转换为秒
		_seconds = (int) ((System.currentTimeMillis() - _fetalMovement.getStartedAt()) / 1000);

		// No timer is started once the hour has passed; the stopwatch check below then closes the
		// screen.
		if (_timer == null && _seconds < FetalMovement.ONE_HOUR_IN_SECONDS) {
			// A daemon timer; first tick after 1000 ms, then every 1000 ms.
			_timer = new Timer("计时器", true); // 计时器

			/** 每秒通过Handler发送一次由于通知UI更新的消息 */
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, "Timer send message for 1 second resumed");
					// 往handler回馈 MSG_WHAT
					handler.sendEmptyMessage(MSG_WHAT);
				}
			}, 1000, 1000);
		}

		if (_vibrator == null) {
			_vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		}
		super.onResume();

		if (!updateStopwatch()) { // 最多计时60分钟
			// The finish is delayed one second so the capped stopwatch is visible before the
			// screen closes.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FetalMovementDetectActivity.this.finish();
				}
			}, 1000);
		}
	}

	/** 按点 */
	public void record(View v) {
		// Holding the lock keeps the count check and the append together for each tap.
		synchronized (_lock) {
			tracker.trackEvent("Quickening", "StartTest", "Record", 1);
			if (_fetalMovement.getCount() < FetalMovement.MAX_COUNT) {
				// Stores the seconds since the start as the tap time.
				_fetalMovement.addTime(_seconds);
				if (_vibrator != null) {
					_vibrator.vibrate(100);
				}
				reloadData();
			}
			if (_fetalMovement.getCount() >= FetalMovement.MAX_COUNT) {
				// Closing leads to onPause, whose save writes the final record.
				this.finish();
			}
		}
	}
	
	/** 返回 */
	public void quit(View v) {
		tracker.trackEvent("Quickening", "StartTest", "Abort", 1);
		// The quit flag is stored by save() in onPause, which finish triggers.
		_timer.cancel();
		setFetalMovementDuration();
		_fetalMovement.setQuit(true);
		this.finish();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.fetal_movement_detect;
	}

	@Override
	public void initGoogleAds() {
		// Builds a 50-pixel-high banner, puts it in the ad container and starts loading.
		adView = new AdView(this, new AdSize(mWidth, 50), "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_container_ad);
		layout.addView(adView);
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
		boolean flag = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
		// Shows or hides the container according to the settings check; nothing changes while
		// adView is null.
		if (adView != null && !flag) {
			RelativeLayout rf = (RelativeLayout) findViewById(R.id.ads_container);
			rf.setVisibility(View.GONE);
		} else if (adView != null && flag) {
			RelativeLayout r = (RelativeLayout) findViewById(R.id.ads_container);
			r.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void destoryGoogleAds() {
		if (adView != null) {
			adView.destroy();
		}
	}
}
