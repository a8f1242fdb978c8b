/*
 * Lists the newborn-item categories from CategoryDBHelper as rows of maps bound by
 * BornListAdapter. setPrepared and setExpected store a ticked checkbox's state in the database and
 * then rebuild _data from the database. A tap on a row whose category has products opens the
 * product list. gotoExpecatationListActivity moves to the expectation list and closes this screen.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import com.ralnetra.haoyun.bean.Category;
import com.ralnetra.haoyun.db.CategoryDBHelper;
import com.ralnetra.haoyun.widget.BornListAdapter;
import com.ralnetra.haoyun.widget.HeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Newborn checklist: the newBornItems categories, ticked as prepared or wanted, the counterpart of
 * PredeliveryPackageActivity.
 */
public class NewbornNecessityActivity extends AbstractActivity {

	private static final String TAG = NewbornNecessityActivity.class
			.getSimpleName();

	/** Refilled in place, so the adapter keeps the same list. */
	private List<Map<String, Object>> _data = new ArrayList<Map<String, Object>>();
	private ListView _listView;
	/**
	 * Created in the field initializer with this activity as context, before onCreate runs.
	 */
	private CategoryDBHelper _dbHelper = new CategoryDBHelper(this);
	private BornListAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_listView = (ListView) findViewById(R.id.listview);
		initAdapterDataSet();
		// The keys and the view ids pair up by position: each map value under "checkbox_prepared"
		// goes to R.id.checkbox_prepared, and so on.
		_adapter = new BornListAdapter(this, _data, R.layout.born_list_header,
				R.string.newborn_necessity, R.layout.born_list_item,
				new String[] { "checkbox_prepared", "text_category",
						"checkbox_expected", "cell_accessory" },
				new int[] { R.id.checkbox_prepared, R.id.text_category,
						R.id.checkbox_expected, R.id.cell_accessory });
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows whose item is a Category that has products react to a tap; other rows
				// are ignored.
				Object obj = _adapter.getItem(position);
				if (obj instanceof Category && ((Category) obj).hasProduct()) {
					Category item = (Category) obj;
					Bundle bundle = new Bundle();
					bundle.putString(ProductListActivity.KEY_PRODUCTS,
							item.getProductsAsString());
					tracker.trackEvent("BirthGoods", "Detail", item.getName(), 1);
					startActivity(ProductListActivity.class, bundle);
				}
			}
		});
	}

	private void initAdapterDataSet() {
		_data.clear();
		for (Category category : _dbHelper.getCategories(Category.TYPE_NEWBORN_ITEMS)) {
			Map<String, Object> map = new HashMap<String, Object>();
			// "item" is not in the adapter's key list, so it is bound to no view.
			map.put("item", category);
			map.put("checkbox_prepared", category.isPrepared());
			map.put("text_category", category.getCategory());
			map.put("checkbox_expected", category.isExpected());
			// 0 leaves the accessory empty for categories without products.
			map.put("cell_accessory",
					category.hasProduct() ? R.drawable.cell_accessory : 0);
			_data.add(map);
		}
	}

	private void updateAdapterDataSet() {
		// Reloads from the database after each change, so the rows show the stored state, then
		// tells the adapter the list it already holds has changed.
		initAdapterDataSet();
		_adapter.notifyDataSetChanged();
	}

	/** The row's category of a checkbox, from its HeaderAdapter.Tag; null otherwise. */
	private Category getCategory(View v) {
		Object tagObject = v.getTag();
		// Only a Checkable view tagged with a HeaderAdapter.Tag maps to a row; anything else
		// yields null, and the caller then does nothing.
		if (v instanceof Checkable && tagObject instanceof HeaderAdapter.Tag) {
			HeaderAdapter.Tag t = (HeaderAdapter.Tag) tagObject;
			Object obj = t.getHeaderAdapter().getItem(t.getPosition());
			if (obj instanceof Category) {
				return (Category) obj;
			}
		}
		return null;
	}

	/*
	 * Button actions
	 */
	public void setPrepared(View v) {
		Category item = getCategory(v);
		if (item != null) {
			// isChecked is read after the tap has toggled the box, so the stored value matches
			// what the box shows.
			_dbHelper.setPrepared(item, ((Checkable) v).isChecked());
			tracker.trackEvent("BirthGoods", "Prepared", item.getName(), 1);
			updateAdapterDataSet();
		}
	}

	public void setExpected(View v) {
		Category item = getCategory(v);
		if (item != null) {
			_dbHelper.setExpected(item, ((Checkable) v).isChecked());
			tracker.trackEvent("BirthGoods", "AddToExpect", item.getName(), 1);
			updateAdapterDataSet();
		}
	}

	public void gotoExpecatationListActivity(View v) {
		tracker.trackEvent("BirthGoods", "GoToExpect", "", 1);
		Bundle bundle = new Bundle();
		bundle.putBoolean(ExpectationListActivity.KEY_FROM_NEWBORN_NECESSITY, true);
		startActivity(ExpectationListActivity.class, bundle);
		// The flag tells the expectation list it was opened from here, and finish() takes this
		// screen off the back stack.
		finish();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.newborn_necessity;
	}
}
