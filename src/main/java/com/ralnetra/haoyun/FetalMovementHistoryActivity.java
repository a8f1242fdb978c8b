/*
 * Lists every stored fetal-movement session as a table and lets the user open, delete or start
 * one. loadData rebuilds the row maps from the database on every call; onCreate builds the adapter
 * over them and onRestart refreshes them when the user returns from another screen. A tap re-reads
 * the record and opens either the detection screen or the detail screen, passing the database id.
 * A long press stores the position and opens a confirm dialog whose delete removes the database
 * row first and then the list row. The start button opens a new detection only when the first
 * record returned is not still detecting.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.bean.FetalMovement;
import com.ralnetra.haoyun.db.FetalMovementDBHelper;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.widget.KickListAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 胎动首页，跨越整个孕期，记录每次统计的胎动：开始时间，结束时间和胎动次数。
 * 
 * 如果已经有持续中的统计，点击"点击计时"按钮的时候需要提示用户。
 * 
 * 在{@link #onCreate} {@link #onRestart}都会取到最新检测的胎动记录。
 * */
public class FetalMovementHistoryActivity extends AbstractActivity {
	/** Log tag */
	private static final String TAG = FetalMovementHistoryActivity.class.getSimpleName();
	/** 内容更改：删除 */
	private static final int MENU_ITEM_DELETE = 0;
	/** Tip */
	protected static final int DIALOG_TIP = 1;
	/** Delete tip */
	protected static final int DIALOG_DELETE = 2;

	/** FetalMovement Id */
	public static final String FETAL_MOVEMENT_ID = "fetal_movement_id";

	/**
	 * Returned by getHelpFilename.
	 */
	protected static final String HELP_FILE = "Kick.txt";

	private ListView list;
	private List<Map<String, Object>> _data = new ArrayList<Map<String, Object>>();
	private FetalMovementDBHelper _dbHelper = new FetalMovementDBHelper(this);
	/** BaseAdapter for _data */
	private KickListAdapter _adapter;
	/** 记录当前长按的位置 */
	private transient int _position;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// findViews
		list = (ListView) findViewById(R.id.ListView01);

		// Loaded before the adapter is built, so the first drawing already has rows.
		loadData(); // 读取数据

		// ListItem 绑定 _data
		_adapter = new KickListAdapter(this, _data, R.layout.kick_cell_header, R.layout.kick_cell, new String[] {
				"icon_kick", "text_start", "text_duration", "text_count", "cell_accessory" }, new int[] {
				R.id.icon_kick, R.id.text_start, R.id.text_duration, R.id.text_count, R.id.cell_accessory });
		list.setAdapter(_adapter);
		// 为ListView添加短按
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// id是数据库的id
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row and disabled rows are ignored.
				if (position > 0 && view.isEnabled()) { // 第一个Item是表格的标题；
					// 传递选中的FetalMovement的id
					Bundle bundle = new Bundle();
					// FetalMovementDetectActivity reads this extra to reload an unfinished
					// session.
					bundle.putLong(FETAL_MOVEMENT_ID, id);
					Intent intent;
					// 如果选中的是正在检测中的FetalMovement
					FetalMovement fetalMovement = _dbHelper.getFetalMovement(id);
					if (fetalMovement.isDetecting()) {
						intent = new Intent(FetalMovementHistoryActivity.this, FetalMovementDetectActivity.class);
					} else {
						intent = new Intent(FetalMovementHistoryActivity.this, FetalMovementDetailActivity.class);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// 长按菜单响应函数
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.menu_title);
				// 选项一：删除
				menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete);
			}
		});
		// 长按Item弹出确认删除的Dialog
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is built once in onCreateDialog, so its delete handler reads this
				// field when clicked to find the row.
				_position = position;
				showDialog(DIALOG_DELETE);
				return true;
			}
		});

		// 第一次进入的时候，显示介绍信息
		firstRun();
	}

	/**
	 * onRestart 调用的情况包括：当由别的Activity退出返回当前Activity .
	 * 
	 */
	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		// Refreshes the rows so changes made on the detection or detail screen show up.
		reloadData();
		super.onRestart();
	}

	/**
	 * 读取全部数据.
	 * */
	private void loadData() {
		// Cleared because reloadData also calls this on an already filled list.
		_data.clear();
		Map<String, Object> map;
		List<FetalMovement> fetalMovements = _dbHelper.getAllFetalMovements();
		Log.d(TAG, "Load all fetal momements: " + fetalMovements.size());
		for (FetalMovement fetalMovement : fetalMovements) {
			map = new HashMap<String, Object>();
			map.put("id", fetalMovement.getId());
			// Quit sessions get a separate icon and no accessory image (0).
			map.put("icon_kick", fetalMovement.isQuit() ? R.drawable.icon_kick_quit : R.drawable.icon_kick_default); // 用图片表示是否中止检测
			map.put("text_start", fetalMovement.getStartedAtAsString()); // startedAt
			// A session still detecting shows a fixed text instead of a duration.
			map.put("text_duration", (fetalMovement.isDetecting() ? "持续中" : fetalMovement.getDurationAsString())); // duration
			map.put("text_count", String.format("%02d", fetalMovement.getCount())); // count
			map.put("cell_accessory", fetalMovement.isQuit() ? new Integer(0) : R.drawable.cell_accessory); // quit

			_data.add(map);
		}
	}

	/** 重新加载数据 */
	private void reloadData() {
		loadData();
		_adapter.notifyDataSetChanged();
	}

	/** 从数据库中删除胎动记录 */
	private boolean delete(long id) {
		// The list row is removed only after the database delete succeeds.
		if (_dbHelper.delete(id)) {
			for (Map<String, Object> map : _data) {
				Long longId = new Long(id);
				// Long.equals matches only a Long with the same value.
				if (longId.equals(map.get("id"))) {
					if (_data.remove(map)) {
						_adapter.notifyDataSetChanged();
					}
					// Returns right after the removal so the for-each loop never continues over
					// the changed list.
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 创建对话框
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// The button labelled cancel only closes; the one labelled ok deletes the record at
			// the long-pressed position.
			builder2.setTitle(R.string.str_confirm_delete).setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (_adapter != null) {
						delete(_adapter.getItemId(_position));
					}
					dialog.cancel();
				}
			});
			dialog = builder2.create();
			break;
		case DIALOG_TIP:
			String helpTitle = getHelpTitle();
			// With an empty help title, no tip dialog is built and null is returned.
			if (!StringUtils.isNullOrEmpty(helpTitle)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.fetal_movement).setMessage(R.string.fetal_movement_tip)
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				dialog = builder.create();

			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** 按钮的响应函数 */
	public void startFetalMovementDetectActivity(View v) {
		tracker.trackEvent("Quickening", "StartTest", "Start", 1);
		// 检查是否已经有一个正在进行的胎动检测
		//
		// 如果进行胎动检测的时候用户强行退出，操作系统会杀死胎动检测所在进程；
		// 如果用户重新打开这个进程，已经检测的胎动记录还是在数据库里面，只是检测无法进行了。
		List<FetalMovement> fetalMovements = _dbHelper.getAllFetalMovements();
		// Only the first record returned is checked; an empty history starts detection directly.
		if (fetalMovements.isEmpty() || !fetalMovements.get(0).isDetecting()) { // 如果没有detecting的胎动
			startActivity(FetalMovementDetectActivity.class);
		} else {
			// Shown instead of starting a second session while one is still detecting.
			showDialog(DIALOG_TIP);
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.fetal_movement_history;
	}

	@Override
	protected String getHelpTitle() {
		return getResources().getString(R.string.fetal_movement);
	}

	@Override
	protected String getHelpFilename() {
		return HELP_FILE;
	}

	@Override
	protected String getFirstRunKey() {
		// Key that firstRun uses for this screen.
		return "activity.fetal_movement";
	}

	@Override
	protected void analyticsTrackerHelp() {
		tracker.trackEvent("Quickening", "Help", "", 1);
	}

	@Override
	public void initGoogleAds() {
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
		// Shows or hides the ad container according to the settings check, once adView exists.
		boolean flag = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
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
