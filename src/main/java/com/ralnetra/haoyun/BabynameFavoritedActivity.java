/*
 * Shows the favourite baby names kept by BabynameFavoritedDBHelper, one gender at a time. loadData
 * turns the helper's list for the current gender into row maps in _data, and the
 * BabynameListAdapter built in onCreate displays those maps. viewByBoy and viewByGirl flip _isBoy
 * and the enabled state of the two toggle buttons, then reload. A tap opens
 * BabynameMeaningActivity with the name in "baby_name". A long tap remembers the row's Babyname
 * and opens the delete dialog, whose confirm button deletes by name and gender and then reloads.
 * loadData runs before the adapter is created, so the first display already holds the boy list.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnetra.haoyun.bean.Babyname;
import com.ralnetra.haoyun.db.BabynameFavoritedDBHelper;
import com.ralnetra.haoyun.widget.BabynameListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favorite baby name activity
 * 
 */
public class BabynameFavoritedActivity extends AbstractActivity {

	private static final String TAG = BabynameFavoritedActivity.class
			.getSimpleName();

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	protected static final int DIALOG_DELETE = 1;

	private List<Map<String, Object>> _data = new ArrayList<Map<String, Object>>();
	private ListView _listView;
	private BaseAdapter _adapter;

	private BabynameFavoritedDBHelper _dbHelper = new BabynameFavoritedDBHelper(
			this);
	/**
	 * Set by the long-click listener and read by the delete dialog's confirm button when it is
	 * clicked.
	 */
	private transient Babyname _babynameToDelete;
	/**
	 * Chooses which gender loadData asks the helper for; it starts as true in onCreate.
	 */
	private transient boolean _isBoy;

	private ImageButton _btnBoy;
	private ImageButton _btnGirl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_btnBoy = (ImageButton) findViewById(R.id.btn_boy);
		_btnGirl = (ImageButton) findViewById(R.id.btn_girl);

		// The disabled toggle marks the list currently shown.
		_isBoy = true;
		_btnBoy.setEnabled(false);
		_btnGirl.setEnabled(true);

		this._listView = (ListView) findViewById(R.id.listview);

		loadData();

		_adapter = new BabynameListAdapter(this, _data,
				R.layout.babyname_list_item, new String[] { "text_number",
						"text_name" },
				new int[] { R.id.text_number, R.id.text_name });

		this._listView.setAdapter(_adapter);

		this._listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = _adapter.getItem(position);
				// Rows whose adapter item is not a Babyname are ignored.
				if (obj != null && obj instanceof Babyname) {
					Babyname babyname = (Babyname) obj;
					Bundle bundle = new Bundle();
					bundle.putString("baby_name", babyname.getName());
					tracker.trackEvent("Naming", "Favorite", "Detail", 1);
					startActivity(BabynameMeaningActivity.class, bundle);
				}
			}
		});

		this._listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = _adapter.getItem(position);
				if (obj != null && obj instanceof Babyname) {
					_babynameToDelete = (Babyname) obj;
					showDialog(DIALOG_DELETE);
				}
				// Returning true consumes the long press, so the same touch does not also open the
				// meaning screen.
				return true;
			}
		});
	}

	/**
	 * Android creates each dialog id once and reuses it. The confirm handler reads
	 * _babynameToDelete when it is clicked, so it acts on the most recently long-pressed name.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_DELETE:
			builder = new AlertDialog.Builder(this);
			// The positive button is labelled cancel and only dismisses. The negative button,
			// labelled ok, performs the delete.
			builder.setTitle(R.string.str_confirm_delete)
					.setPositiveButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int id) {
									dialogInterface.cancel();
								}
							})
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									if (_babynameToDelete != null) {
										boolean result = _dbHelper.delete(
												_babynameToDelete.getName(),
												_babynameToDelete.getGender());
										// On success the list is rebuilt. On failure a short toast
										// appears and the list stays unchanged.
										if (result) {
											reloadData();
										} else {
											Toast.makeText(
													BabynameFavoritedActivity.this,
													"失败", Toast.LENGTH_SHORT)
													.show();
										}
									}
									dialogInterface.cancel();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void loadData() {
		// Cleared first so that switching gender or deleting replaces the rows instead of
		// appending to them.
		_data.clear();

		List<Babyname> babynames = _dbHelper
				.getBabynames(_isBoy ? Babyname.GENDER_BOY
						: Babyname.GENDER_GIRL);
		Log.d(TAG, "Load all babynames: " + babynames.size());
		for (int i = 0; i < babynames.size(); i++) {
			Babyname babyname = babynames.get(i);

			// Row numbers start at 1 and get two-digit padding: the first row shows "01", row 42
			// shows "42" and row 123 shows "123".
			int number = i + 1;

			Map<String, Object> map = new HashMap<String, Object>();
			// The Babyname itself is kept under "item". The two text keys match the from and to
			// arrays given to the adapter in onCreate.
			map.put("item", babyname);
			map.put("text_number",
					number > 99 ? ("" + number) : String.format("%02d", number));
			// The displayed label is the name, a space, then the Chinese name.
			map.put("text_name", new StringBuilder()
					.append(babyname.getName()).append(" ")
					.append(babyname.getChineseName()).toString());
			_data.add(map);
		}
	}

	private void reloadData() {
		loadData();
		// Tells the adapter to redraw after _data has been refilled.
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Switches to the boy list, tracks the switch and refreshes the rows.
	 */
	public void viewByBoy(View v) {
		_isBoy = true;
		_btnBoy.setEnabled(false);
		_btnGirl.setEnabled(true);
		tracker.trackEvent("Naming", "Favorite", "Boy", 1);
		reloadData();
	}

	public void viewByGirl(View v) {
		_isBoy = false;
		_btnBoy.setEnabled(true);
		_btnGirl.setEnabled(false);
		tracker.trackEvent("Naming", "Favorite", "Girl", 1);
		reloadData();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.babyname_favorited;
	}
}
