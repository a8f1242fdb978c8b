/*
 * Lists recipes by pregnancy week, from 1 to 40. loadData parses the raw cookbooks JSON once into
 * a map from week index string to item list. onCreate starts at the week derived from the stored
 * due date when it falls in range, and at week 1 otherwise. The pre/next buttons and a 40-entry
 * week picker dialog all go through gotoWeek, which sets the button states, the title and the
 * adapter's list together. Tapping a recipe passes it as a JSON string to
 * WeeklyCookbookDetailActivity.
 */
package com.ralnetra.haoyun;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.haowen.adapter.AccountSpinnerAdapter;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.PregnancyUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.AccountSelectorView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyCookbookMainActivity extends AbstractActivity
{
	private static final String TAG = WeeklyCookbookMainActivity.class
		.getSimpleName();

	/**
	 * %s takes the item's "pinyin" value; WeeklyCookbookDetailActivity uses this path too.
	 */
	public static final String COOKBOOK_PIC_PATH = "cookbook_pics/%s.jpg";
	public static final int DIALOG_ACCOUNT_CATEGORY = 3;

	private ListView _listView;
	private CookbookAdapter _adapter;
	/**
	 * Keys are the JSON "index" strings and are looked up as "" + week, so the resource must use
	 * plain numbers "1" through "40".
	 */
	private HashMap<String, ArrayList<JSONObject>> _weeklyItemsMap;
	/**
	 * 1-based week, expected to stay within 1..40.
	 */
	private int _currentWeek;

	private AccountSpinnerAdapter mAdapter;

	protected Dialog mCategoryDialog;

	/**
	 * Built once in onCreate; the category dialog takes it as its content view.
	 */
	private AccountSelectorView mCategoryView;

	private ListView mCategoryListView;

	@Override
	protected int getContentViewResourceId ()
	{
		return R.layout.cookbook_list;
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		_listView = (ListView) findViewById(R.id.listview);
		// Default week when no usable due date exists, so pre starts disabled.
		_currentWeek = 1;
		findViewById(R.id.pre).setEnabled(false);
		// Must run before any map lookup below, because it creates _weeklyItemsMap.
		loadData();
		Mom mom = SettingsUtils.getMom(getApplicationContext());
		// use the current pregnancy week when the due date is known
		Date dueDate = mom.getDueDate();
		if ( dueDate != null )
		{
			// Days left until the due date are turned into elapsed days and then into weeks by
			// PregnancyUtils.
			int left = PregnancyUtils.getLeftDays(dueDate);
			int day = PregnancyUtils.getBabyDays(left);
			int week = PregnancyUtils.getBabyWeeks(day);
			// A week outside 1..40 keeps the default week 1, and the title is not set here.
			if ( week > 0 && week <= 40 ) {
				_currentWeek = week;
				updateTitle(_currentWeek);
				findViewById(R.id.pre).setEnabled(_currentWeek != 1);
				findViewById(R.id.next).setEnabled(_currentWeek == 40 ? false : true);
			}
		}
		_weeklyItemsMap.get("" + _currentWeek);
		_adapter = new CookbookAdapter(this, R.layout.cookbook_list_item, 0,
			_weeklyItemsMap.get("" + _currentWeek));
		// The adapter holds the map's own list for that week, not a copy.
		_listView.setAdapter(_adapter = new CookbookAdapter(this, R.layout.cookbook_list_item, 0,
			_weeklyItemsMap.get("" + _currentWeek)));
		_listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick ( AdapterView<?> parent, View view,
				int position, long id )
			{
				JSONObject item = _adapter.getItem(position);
				// A Bundle cannot carry a JSONObject, so the item travels as a string and the
				// detail screen parses it again.
				if ( item != null && item instanceof JSONObject ) {
					Bundle bundle = new Bundle();
					bundle.putString(
						WeeklyCookbookDetailActivity.KEY_ITEM_JSON_STRING,
						item.toString());
					startActivity(WeeklyCookbookDetailActivity.class, bundle);
				}
			}
		});
		
		mCategoryView = new AccountSelectorView(this);
		mCategoryListView = mCategoryView.getListView();
		mAdapter = new AccountSpinnerAdapter(this, R.layout.account_category_selector_item);
		// Row position p stands for week p+1; for example, position 0 is labelled 第1周 and selects
		// week 1.
		for (int i=0; i<40; i++)
		{
			this.mAdapter.add("第" + (i + 1) + "周", false);
		}
		this.mCategoryListView.setAdapter(this.mAdapter);
		this.mCategoryListView
			.setOnItemClickListener(new OnItemClickListener()
	        {
				public void onItemClick(AdapterView<?> parent, View itemView, int position , long id)
		        {
					// The list reloads only on a change of week; the dialog closes either way.
					if (_currentWeek != position + 1) {
						_currentWeek = position + 1;
						//切换至相应周
						gotoWeek(_currentWeek);
					}
					
					hideCategoryDialog();
				}
			});
	}

	@Override
	protected Dialog onCreateDialog (int id)
	{
		switch (id)
		{
			case DIALOG_ACCOUNT_CATEGORY:
				// Built only on the first showDialog for this id; later calls reuse it, so
				// mCategoryView is attached only once.
				mCategoryDialog = new Dialog(this, R.style.common_dialog_style);
				mCategoryDialog.setContentView(mCategoryView);
				return mCategoryDialog;
		}
		return super.onCreateDialog(id);
	}

	public void hideCategoryDialog()
	{
		if (mCategoryDialog != null)
		{
			mCategoryDialog.cancel();
		}
	}

	public void onButtonClick ( View v )
	{
		switch (v.getId())
		{
		case R.id.btn_select_week:
			showDialog(DIALOG_ACCOUNT_CATEGORY);
			// Returns so that opening the picker does not also call gotoWeek.
			return;
		case R.id.pre:
			// Staying within 1..40 depends on gotoWeek disabling pre at week 1 and next at week
			// 40.
			_currentWeek--;
			break;
		case R.id.next:
			_currentWeek++;
			break;
		default:
			break;
		}
		// Ids other than pre and next reach here with the week unchanged, which just redraws the
		// current week.
		gotoWeek(_currentWeek);
	}

	private void updateTitle ( int week )
	{
		TextView textView = (TextView) findViewById(R.id.week_title);
		textView.setText(getString(R.string.cookbook_cur_week, week));
	}
	
	private void reloadListViewByWeek(int week)
	{
		// For example, week 7 looks up the key "7".
		List<JSONObject> objects = _weeklyItemsMap.get("" + week);
		_adapter.updateNewData(objects);
	}

	private void gotoWeek ( int week )
	{
		_currentWeek = week;
		findViewById(R.id.pre).setEnabled(_currentWeek != 1);
		findViewById(R.id.next).setEnabled(_currentWeek != 40);
		updateTitle(_currentWeek);
		reloadListViewByWeek(_currentWeek);
	}

	
	private void loadData()
	{
		// Parsed only once for each activity instance; later calls do nothing.
		if (_weeklyItemsMap == null) {
			_weeklyItemsMap = new HashMap<String, ArrayList<JSONObject>>();
			InputStream is = getResources().openRawResource(R.raw.cookbooks);
			try
			{
				String json = FileUtils.readAsString(is);
				JSONObject object = new JSONObject(json);
				// optJSONArray and optString return null and "" for missing keys instead of
				// throwing.
				JSONArray array = object.optJSONArray("cookbooks");
				for (int i=0; i<array.length(); i++) {
					JSONObject section = array.getJSONObject(i);
					String index = section.optString("index");
					JSONArray itemArray = section.optJSONArray("items");
					ArrayList<JSONObject> items = new ArrayList<JSONObject>();
					for (int j=0; j<itemArray.length(); j++)
						items.add(itemArray.getJSONObject(j));
					_weeklyItemsMap.put(index, items);
				}
				Log.d(TAG, "JSONArray length: " +array.length());
			}
			catch (JSONException e)
			{
				// On a parse error, weeks added before the failure stay in the map.
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Keeps its own list reference. getCount and getItem read that list, so updateNewData can swap
	 * in another week's list without touching the ArrayAdapter's storage.
	 */
	public class CookbookAdapter extends ArrayAdapter<JSONObject>
	{
		private ArrayList<JSONObject> itemsArrayList;
		private int _itemResource;
		private LayoutInflater _inflater;

		public CookbookAdapter ( Context context, int resource,
			int textViewResourceId, List<JSONObject> objects )
		{
			super(context, resource, textViewResourceId, objects);
			this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this._itemResource = resource;
			// The cast works because the lists passed in come from the map, which holds
			// ArrayLists.
			this.itemsArrayList = (ArrayList<JSONObject>) objects;
		}

		public int getCount ()
		{
			return itemsArrayList.size();
		}

		public JSONObject getItem ( int position )
		{
			return itemsArrayList.get(position);
		}
		
		public void updateNewData(List<JSONObject> list){
			this.itemsArrayList = (ArrayList<JSONObject>)list;
			// Redraws the rows from the newly assigned list.
			this.notifyDataSetChanged();
		}

		@Override
		public View getView ( int position, View convertView, ViewGroup parent )
		{
			View v;
			// A recycled row is reused; all three views are overwritten below.
			if ( convertView != null ) {
				v = convertView;
			}
			else
			{
				v = _inflater.inflate(_itemResource, parent, false);
			}
			TextView titleTextView = (TextView) v
				.findViewById(R.id.list_item_text);
			TextView descTextView = (TextView) v
				.findViewById(R.id.list_item_desc);
			ImageView imageView = (ImageView) v
				.findViewById(R.id.list_item_image);
			JSONObject itemJsonObject = getItem(position);
			try
			{
				// A missing key throws and is only printed, so a recycled row can keep text or an
				// image from an earlier item.
				titleTextView.setText(itemJsonObject.getString("name"));
				descTextView.setText(itemJsonObject.getString("efficacy"));
				// The bitmap is read from the pinyin path on every getView call.
				imageView.setImageBitmap(FileUtils
					.readAsBitmap(
						WeeklyCookbookMainActivity.this,
						String.format(COOKBOOK_PIC_PATH,
							itemJsonObject.getString("pinyin"))));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return v;
		}
	}
}
