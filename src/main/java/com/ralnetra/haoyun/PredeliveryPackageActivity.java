/*
 * Shows a pre-delivery checklist in three sections, one per category type, each filled with
 * categories read through CategoryDBHelper. onCreate loads the categories into _categoriesMap and
 * turns each one into a row map in _dataMap. Each section's rows are wrapped in a BornListAdapter,
 * and all three are joined in one SectionedListAdapter. The checkbox handlers setPrepared and
 * setExpected store the new state through the helper. They then rebuild the row maps from the
 * Category objects already held in _categoriesMap, without re-querying the database, and notify
 * the adapter. Tapping a row that has products opens ProductListActivity with that category's
 * product list.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.bean.Category;
import com.ralnetra.haoyun.db.CategoryDBHelper;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.BornListAdapter;
import com.ralnetra.haoyun.widget.HeaderAdapter;
import com.ralnetra.haoyun.widget.SectionedListAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PredeliveryPackageActivity extends AbstractActivity {

	private static final String TAG = PredeliveryPackageActivity.class
			.getSimpleName();
	/**
	 * Row maps per category type. Each list object is handed to a BornListAdapter, so it must be
	 * refilled in place rather than replaced, or the adapter would keep showing the old list.
	 */
	private Map<String, List<Map<String, Object>>> _dataMap = new HashMap<String, List<Map<String, Object>>>();
	/**
	 * Parallel to _titleResourceIds: index i pairs a category type with its section title, and the
	 * array order sets the section order on screen.
	 */
	private String[] _categoryTypes = { "motherItems", "babyItems",
			"otherItems" };
	private int[] _titleResourceIds = { R.string.predelivery_package_mom,
			R.string.predelivery_package_baby,
			R.string.predelivery_package_other };

	/**
	 * Category objects per type, filled by loadData and read by initAdapterDataSet to build rows.
	 */
	private Map<String, List<Category>> _categoriesMap = new HashMap<String, List<Category>>();
	private ListView _listView;
	private CategoryDBHelper _dbHelper = new CategoryDBHelper(this);
	private SectionedListAdapter _adapter;

	// Google AD
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_listView = (ListView) findViewById(R.id.listview);
		// Order matters: loadData must fill _categoriesMap before initAdapterDataSet walks its
		// lists, and the row lists must exist before the adapters below are built around them.
		loadData();
		initAdapterDataSet();
		_adapter = new SectionedListAdapter();
		for (int i = 0; i < _categoryTypes.length; i++) {
			// The last section, otherItems, uses born_list_item2 and binds no checkbox_expected,
			// so its rows offer no expected toggle; the other two sections bind all four keys.
			if (i == _categoryTypes.length - 1) {
				_adapter.addAdapter(new BornListAdapter(this, _dataMap
						.get(_categoryTypes[i]), R.layout.born_list_header,
						_titleResourceIds[i], R.layout.born_list_item2,
						new String[] { "checkbox_prepared", "text_category",
								"cell_accessory" }, new int[] {
								R.id.checkbox_prepared, R.id.text_category,
								R.id.cell_accessory }));
			} else {
				_adapter.addAdapter(new BornListAdapter(this, _dataMap
						.get(_categoryTypes[i]), R.layout.born_list_header,
						_titleResourceIds[i], R.layout.born_list_item,
						new String[] { "checkbox_prepared", "text_category",
								"checkbox_expected", "cell_accessory" },
						new int[] { R.id.checkbox_prepared,
								R.id.text_category, R.id.checkbox_expected,
								R.id.cell_accessory }));
			}
		}
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position counts across all sections, and the sectioned adapter resolves it
				// to an item. Anything that is not a Category is ignored.
				Object obj = _adapter.getItem(position);
				if (obj != null && obj instanceof Category) {
					Category item = (Category) obj;
					// Only categories with products navigate; initAdapterDataSet shows the
					// accessory arrow under the same condition.
					if (item.hasProduct()) {

						Bundle bundle = new Bundle();
						// The product ids travel as a string, which ProductListActivity parses
						// back through Category.setProducts.
						bundle.putString(ProductListActivity.KEY_PRODUCTS,
								item.getProductsAsString());

						tracker.trackEvent("BirthGoods", "Detail",
								item.getName(), 1);
						startActivity(ProductListActivity.class, bundle);
					}
				}
			}
		});
	}

	private void loadData() {

		// Cleared first, so a repeated call replaces the entries rather than merging with them.
		_categoriesMap.clear();

		for (String categoryType : _categoryTypes) {
			_categoriesMap.put(categoryType, _dbHelper
					.getCategories(categoryType));
		}
	}

	private void initAdapterDataSet() {
		for (String categoryType : _categoryTypes) {
			List<Category> categories = _categoriesMap.get(categoryType);
			List<Map<String, Object>> data = null;
			// Creates the list for a type on the first call only; later calls reuse the same
			// object so the adapters keep a valid reference.
			if (null == (data = _dataMap.get(categoryType))) {
				_dataMap.put(categoryType,
						(data = new ArrayList<Map<String, Object>>()));
			}

			// Emptying before refilling keeps each refresh from appending duplicate rows.
			if (!data.isEmpty()) {
				data.clear();
			}

			// Requires loadData to have run, since the list from _categoriesMap is used without a
			// null check.
			for (Category category : categories) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The remaining keys match the from-arrays given to BornListAdapter in onCreate;
				// "item" keeps the Category alongside its display values.
				map.put("item", category);
				map.put("checkbox_prepared", category.isPrepared());
				map.put("text_category", category.getCategory());
				map.put("checkbox_expected", category.isExpected());
				// A value of 0 means no accessory drawable for categories without products.
				map.put("cell_accessory",
						category.hasProduct() ? R.drawable.cell_accessory : 0);
				data.add(map);
			}
		}
	}

	private void updateAdapterDataSet() {
		initAdapterDataSet();
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Receives the checkbox view. Its tag must be a HeaderAdapter.Tag naming the row's adapter and
	 * position; otherwise the click is ignored.
	 */
	public void setPrepared(View v) {
		if (v instanceof Checkable) {
			Object tagObject = v.getTag();
			if (tagObject != null && tagObject instanceof HeaderAdapter.Tag) {
				HeaderAdapter.Tag t = (HeaderAdapter.Tag) tagObject;
				HeaderAdapter adapter = t.getHeaderAdapter();
				if (adapter != null) {
					Object obj = adapter.getItem(t.getPosition());
					if (obj != null && obj instanceof Category) {
						Category item = (Category) obj;
						// Stores the checkbox's already toggled state, then rebuilds the rows so
						// the list matches it.
						_dbHelper.setPrepared(item, ((Checkable) v).isChecked());
						tracker.trackEvent("BirthGoods", "Prepared",
								item.getName(), 1);
						updateAdapterDataSet();
					}
				}
			}
		}
	}

	/**
	 * Same flow as setPrepared, but stores the expected flag instead.
	 */
	public void setExpected(View v) {
		if (v instanceof Checkable) {
			Object tagObject = v.getTag();
			if (tagObject != null && tagObject instanceof HeaderAdapter.Tag) {
				HeaderAdapter.Tag t = (HeaderAdapter.Tag) tagObject;
				HeaderAdapter adapter = t.getHeaderAdapter();
				if (adapter != null) {
					Object obj = adapter.getItem(t.getPosition());
					if (obj != null && obj instanceof Category) {
						Category item = (Category) obj;
						_dbHelper.setExpected(item, ((Checkable) v).isChecked());

						tracker
								.trackEvent(
										"BirthGoods",
										"AddToExpect",
										item.getName(), 1);
						updateAdapterDataSet();
					}
				}
			}
		}
	}

	/*
	 * Button actions
	 */
	public void gotoExpecatationListActivity(View v) {

		tracker.trackEvent("BirthGoods", "GoToExpect", "", 1);
		startActivity(ExpectationListActivity.class);
		// Finishing removes this screen, so going back from the expectation list does not return
		// here.
		finish();
	}

	/*
	 * Abstract methods' implementation
	 */
	@Override
	protected int getContentViewResourceId() {
		return R.layout.predelivery_package;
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
		// The container's visibility follows the ads-enabled setting, but only once initGoogleAds
		// has created adView; while adView is null it is left unchanged.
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
