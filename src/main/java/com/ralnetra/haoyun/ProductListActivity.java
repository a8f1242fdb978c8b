/*
 * Lists the products of one category, whose product ids arrive as a string in the launching
 * extras. loadData parses that string through Category and keeps only the products from
 * ProductDBHelper's full list whose ids appear in it. Each kept product becomes a row map bound by
 * ProductListAdapter. Tapping a row passes the product as JSON to ProductInfoActivity. Toggling a
 * row's checkbox stores its expected flag and reloads all rows from the database.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.bean.Category;
import com.ralnetra.haoyun.bean.Product;
import com.ralnetra.haoyun.db.ProductDBHelper;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.HeaderAdapter;
import com.ralnetra.haoyun.widget.ProductListAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends AbstractActivity {

	public static final String KEY_PRODUCTS = "products";

	private static final String TAG = ProductListActivity.class
			.getSimpleName();

	/**
	 * Row list handed to the adapter; loadData refills this same object so the adapter sees the
	 * changes.
	 */
	private List<Map<String, Object>> _data = new ArrayList<Map<String, Object>>();
	private ListView _listView;
	/**
	 * Default used when the intent carries no extras.
	 */
	private String _products = "";
	private ProductDBHelper _dbHelper = new ProductDBHelper(this);
	private BaseAdapter _adapter;

	// Google AD
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Bundle.getString returns null when the key is absent.
			_products = getIntent().getExtras().getString(KEY_PRODUCTS);
		}

		_listView = (ListView) findViewById(R.id.list);
		loadData();

		_adapter = new ProductListAdapter(this, _data,
				R.layout.product_list_header, R.layout.product_list_item,
				new String[] { "product_picture", "text_product_brand",
						"text_product_title", "text_product_guige",
						"cell_accessory", "checkbox_expected" }, new int[] {
						R.id.product_picture, R.id.text_product_brand,
						R.id.text_product_title, R.id.text_product_guige,
						R.id.cell_accessory, R.id.checkbox_expected });
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = _adapter.getItem(position);
				if (obj != null && obj instanceof Product) {
					Product item = (Product) obj;
					Bundle bundle = new Bundle();
					// The whole product is serialized, and ProductInfoActivity parses this string
					// and reads its "product" object.
					bundle
							.putString(ProductInfoActivity.KEY_PRODUCT_JSON, item
									.toJSONString());
					tracker.trackEvent(
							"ProductInfo",
							"Detail", 
							((Product) obj).getBrand() + ((Product) obj).getName(), 1);
					startActivity(ProductInfoActivity.class, bundle);
				}
			}
		});
	}

	private void loadData() {
		_data.clear();
		// Category serves only to parse the id string into a list of integers.
		Category helper = new Category();
		helper.setProducts(_products);
		List<Integer> ids = helper.getProducts();
		List<Product> productList = new ArrayList<Product>();
		// Rows follow the order of getAllProducts, not of the id string. Ids with no matching
		// product are skipped, and a repeated id still yields one row per product.
		for (Product p : _dbHelper.getAllProducts()) {
			if (ids.contains(p.getId())) {
				productList.add(p);
			}
		}
		for (Product product : productList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item", product);
			map.put("product_picture", product.getPictureFilenameSmall());
			map.put("text_product_brand", product.getBrand());
			map.put("text_product_title", product.getName());
			map.put("text_product_guige",
					product.hasGuige() ? getString(
							R.string.product_list_guige, product.getGuige())
							: "");
			// Every product row shows the accessory arrow, since each one opens a detail screen.
			map.put("cell_accessory", R.drawable.cell_accessory);
			map.put("checkbox_expected", product.isExpected());
			_data.add(map);
		}
	}

	private void reloadData() {
		loadData();
		_adapter.notifyDataSetChanged();
	}

	/*
	 * Button click actions
	 */
	public void setExpected(View v) {
		if (v instanceof Checkable) {
			Object tagObject = v.getTag();
			if (tagObject != null && tagObject instanceof HeaderAdapter.Tag) {
				HeaderAdapter.Tag t = (HeaderAdapter.Tag) tagObject;
				HeaderAdapter adapter = t.getHeaderAdapter();
				if (adapter != null) {
					Object obj = adapter.getItem(t.getPosition());
					if (obj != null && obj instanceof Product) {
						Product item = (Product) obj;
						// Stores the checkbox's toggled state. reloadData then re-reads all
						// products, so each row shows the stored value.
						_dbHelper.setExpected(item, ((Checkable) v).isChecked());
						
						tracker.trackEvent(
								"ProductInfo",
								"AddToExpect", 
								((Product) obj).getBrand() + ((Product) obj).getName(), 1);
						reloadData();
					}
				}
			}
		}
	}

	public void gotoExpecatationListActivity(View v) {
		tracker.trackEvent(
				"ProductInfo",
				"GoToExpect", 
				"", 1);
		startActivity(ExpectationListActivity.class);
		// Finishing removes this screen, so going back from the expectation list does not return
		// here.
		finish();
	}

	/*
	 * abstract methods' implementation
	 */
	@Override
	protected int getContentViewResourceId() {
		return R.layout.product_list;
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
		// Visibility follows the ads-enabled setting once adView exists; while adView is null the
		// container is left unchanged.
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
