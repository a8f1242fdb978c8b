/*
 * Lists store cities, grouped under index keys parsed from the raw shops JSON, and opens
 * ShopInfoCityActivity with the chosen group and city positions. A list tap reads the positions
 * straight from the City row. The Shanghai, Beijing and Guangzhou shortcuts find them by searching
 * the groups for a letter and a localized name. Either way, the positions land in _keyIndex and
 * _cityIndex, which startCityActivity packs into the Intent extras.
 */
package com.ralnetra.haoyun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.haoyun.bean.City;
import com.ralnetra.haoyun.bean.Key;
import com.ralnetra.haoyun.picture.adapter.CityAdapter;
import com.ralnetra.haoyun.util.JsonUtils;

import java.io.InputStream;
import java.util.List;

public class ShopInfoCitiesActivity extends AbstractActivity
{
	private static final String TAG = ShopInfoCitiesActivity.class
			.getSimpleName();
	protected static final String HELP_FILE = "Store.txt";

	public static final String KEY_INDEX = "keyIndex";
	public static final String CITY_INDEX = "cityIndex";

	private ListView listView;
	private int _keyIndex = 0;
	private int _cityIndex = 0;

	private CityAdapter adapter;

	private List<Key> _keys;

	private boolean mScrolledListView = false;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

		// 读取文件的资源
		InputStream is = getApplicationContext().getResources().openRawResource(
				R.raw.shops);

		// The parsed groups are shared by the adapter and searchCity.
		_keys = JsonUtils.getKeys(is);

		listView = (ListView) findViewById(R.id.cities);
		adapter  = new CityAdapter(this, _keys);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Positions index the list returned by adapter.getTemp(); tapping a row that is
				// not a City does nothing.
				Object temp = adapter.getTemp().get(position);
				if (temp instanceof City)
				{
					tracker.trackEvent("Store", "Select", ((City) temp)
							.getCityName(), 1);

					_keyIndex = ((City) temp).getKeyIndex();
					_cityIndex = ((City) temp).getCityIndex();

					startCityActivity();
				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only the first scroll-state change per activity instance is logged.
				if (!mScrolledListView) {
					tracker.trackEvent("Store", "Scrolling", "", 1);
					mScrolledListView = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.shop_info_cities;
	}

	@Override
	protected String getHelpTitle() {
		return getResources().getString(R.string.shop_info);
	}

	@Override
	protected String getHelpFilename() {
		return HELP_FILE;
	}

	public void shanghai(View v)
    {
    	tracker.trackEvent("Store", "Select", "Shanghai", 1);

    	// The letter must equal the city's group key ignoring case, and the name must equal the
    	// stored city name exactly.
    	searchCity("S", this.getString(R.string.str_shanghai));
        startCityActivity();
    }

    @SuppressWarnings("unused")
	public void beijing(View v)
    {
    	tracker.trackEvent("Store", "Select", "Beijing", 1);

    	searchCity("B", this.getString(R.string.str_beijing));
        startCityActivity();
    }

    @SuppressWarnings("unused")
	public void guangzhou(View v)
    {
    	tracker.trackEvent("Store", "Select", "Guangzhou", 1);

    	searchCity("G", this.getString(R.string.str_guangzhou));
        startCityActivity();
    }

    /**
     * Sends whatever _keyIndex and _cityIndex currently hold; both start at 0.
     */
    private void startCityActivity()
    {
    	Bundle bundle = new Bundle();
		bundle.putInt(KEY_INDEX, _keyIndex);
		bundle.putInt(CITY_INDEX, _cityIndex);

        Intent intent = new Intent(this, ShopInfoCityActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

	/**
	 * Scans groups in list order and relies on them being sorted by first letter, since it stops
	 * once a group's letter passes the keyword's. For keyword B and groups A, B, C: A is passed
	 * over, B matches and its cities are compared by name, and the match returns before C is
	 * reached. On a match, the indices are stored and the city is returned. Otherwise null is
	 * returned and the indices keep their earlier values.
	 */
	private City searchCity(String keyword, String cityName)
	{
		City city;
		Key key;
		for (int i = 0; i < _keys.size(); i++)
		{
			key = _keys.get(i);
			// 该城市组的索引比输入的大
			if (keyword.toLowerCase().charAt(0)
					- key.getKey().toLowerCase().charAt(0) < 0)
			{
				city = null;
				break;
			}
			// 找到该城市组
			if (keyword.toLowerCase().equalsIgnoreCase(key.getKey()))
			{
				// 遍历该城市组的城市
				List<City> cities = key.getCities();
				for (int j = 0; j < cities.size(); j++)
				{
					city = cities.get(j);
					// 与输入的城市名匹配，即找到该城市
					if (city.getCityName().equals(cityName))
					{
						_keyIndex = i;
						_cityIndex = j;
						return city;
					}
				}
			}
		}
		city = null;
		return city;
	}
}
