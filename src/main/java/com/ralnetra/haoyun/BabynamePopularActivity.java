/*
 * Shows one year's ranking of popular baby names for boys or girls, and lets the user switch
 * gender and step between the years that have rankings. loadData parses two raw JSON resources
 * into a year-to-ranking map and a section-key-to-names map. loadBabynameRanking then fills the
 * row list the adapter is bound to, from the selected year and gender. onCreate must run loadData
 * before the first loadBabynameRanking, and both before the adapter is built. The gender and year
 * handlers change _boy or _year, then reload and notify the adapter.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Babyname;
import com.ralnetra.haoyun.bean.BabynameRanking;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.BabynameListAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabynamePopularActivity extends AbstractActivity {

    @SuppressWarnings("unused")
    private static final String TAG = BabynamePopularActivity.class.getSimpleName();

    private BabynameListAdapter _adapter;
    private ImageButton _btnBoy;
    private ImageButton _btnGirl;
    @SuppressWarnings("unused")
    private TextView _textYear;
    private ImageButton _btnLastYear;
    private ImageButton _btnNextYear;
    private transient boolean _boy;
    private transient int _year;
    /**
     * Row maps shown by the list; the adapter holds this same list, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<Map<String, Object>> _data = new ArrayList<Map<String, Object>>();
    /**
     * Rankings keyed by year; its key set decides which years the year buttons can reach.
     */
    private Map<Integer, BabynameRanking> _babynameRankingMap = new HashMap<Integer, BabynameRanking>();
    /**
     * Name details grouped by each JSON section's "index" string; findBabyname looks up the group
     * by a name's uppercased first letter.
     */
    private Map<String, List<Babyname>> _babynameSectionMap = new HashMap<String, List<Babyname>>();

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _btnBoy = (ImageButton) findViewById(R.id.btn_boy);
        _btnGirl = (ImageButton) findViewById(R.id.btn_girl);

        // default values
        _boy = true;
        // The button for the current gender is disabled, which marks it as selected; viewByBoy and
        // viewByGirl keep this pairing.
        _btnBoy.setEnabled(false);
        _btnGirl.setEnabled(true);

        _textYear = (TextView) findViewById(R.id.text_year);
        _btnLastYear = (ImageButton) findViewById(R.id.btn_last_year);
        _btnNextYear = (ImageButton) findViewById(R.id.btn_next_year);

        ListView list = (ListView) findViewById(R.id.listview);

        loadData();
        loadBabynameRanking();

        // Each row map's "text_number" and "text_name" values are bound to the matching view ids
        // in the list item layout.
        _adapter = new BabynameListAdapter(this, _data, R.layout.babyname_list_item, new String[] {
                "text_number", "text_name" }, new int[] { R.id.text_number,
                R.id.text_name }, true);
        _adapter.setHighlightTop3(true);
        list.setAdapter(_adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                Object item = _adapter.getItem(position);
                // The meaning screen opens only when the adapter returns a Babyname; its name is
                // passed under "baby_name".
                if (item != null && item instanceof Babyname) {
                    Bundle bundle = new Bundle();
                    bundle.putString("baby_name", ((Babyname) item).getName());
                    startActivity(BabynameMeaningActivity.class, bundle);
                }
            }
        });

    }

    /**
     * Each resource is parsed in its own try block, so a JSONException in the rankings still lets
     * the name sections load, leaving whatever was read before the error.
     */
    private void loadData() {
        InputStream is = getResources().openRawResource(R.raw.babyname_ranking);
        try {
            String str = FileUtils.readAsString(is);
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.optJSONArray("babynamerankings");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rankingJson = jsonArray.getJSONObject(i);
                BabynameRanking bnr = new BabynameRanking(rankingJson);
                // If two entries share a year, the later one in the array replaces the earlier.
                _babynameRankingMap.put(bnr.getYear(), bnr);
            }
            Log.d(TAG, "JSONArray length: " + jsonArray.length());

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        is = getResources().openRawResource(R.raw.babynames);
        try {
            String str = FileUtils.readAsString(is);
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.optJSONArray("babynames");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject section = jsonArray.getJSONObject(i);
                String index = section.optString("index");
                JSONArray names = section.optJSONArray("names");
                List<Babyname> babynames = new ArrayList<Babyname>();
                for (int j = 0; j < names.length(); j++) {
                    babynames.add(new Babyname(names.getJSONObject(j)));
                }
                // If two sections share an index, the later section's names replace the earlier
                // ones.
                _babynameSectionMap.put(index, babynames);
            }
            Log.d(TAG, "JSONArray length: " + jsonArray.length());

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        Log.d(TAG, "load babyname ranking years: " + _babynameRankingMap.size());
    }

    private void loadBabynameRanking() {
        // Clearing first keeps old rows from the previous year or gender from staying in the
        // shared list.
        _data.clear();
        // _year starts at 0, so the first load always falls back to the latest year.
        if (!_babynameRankingMap.containsKey(_year)) {
            int maxYear = 0;
            for (int y : _babynameRankingMap.keySet()) {
                if (y > maxYear)
                    maxYear = y;
            }
            _year = maxYear;
        }
        BabynameRanking babynameRanking = _babynameRankingMap.get(_year);
        List<String> names;
        if (_boy)
            names = babynameRanking.getBoyNames();
        else
            names = babynameRanking.getGirlNames();
        for (int i = 0; i < names.size(); i++) {
            // Rank numbers count from 1, so the first name in the ranking list is number 01.
            int number = i + 1; // start from 1
            final Babyname babyname = findBabyname(names.get(i));
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("item", babyname);
            // Ranks 1 to 9 are zero-padded to two digits, such as 7 giving "07", while 42 stays
            // "42" and 100 stays "100".
            item.put("text_number", number > 99 ? number + "" : String.format("%02d", number));
            // A ranked name with no entry in the sections still gets a row; it shows just the name
            // followed by a space.
            item.put("text_name", names.get(i) + " " + (babyname == null ? "" : babyname.getChineseName()));
            _data.add(item);
        }
        _textYear.setText(getResources().getString(R.string.babyname_ranking_year, _year));
        updateYearButtonState();
    }

    private Babyname findBabyname(String name) {
        // The lookup key is the first letter uppercased, so "emma" is searched for in the "E"
        // section and matched ignoring case.
        String key = name.substring(0, 1).toUpperCase();
        List<Babyname> list = _babynameSectionMap.get(key);
        for (Babyname item : list) {
            if (item.getName().equalsIgnoreCase(name))
                return item;
        }
        return null;
    }

    private void reloadBabynameRanking() {
        loadBabynameRanking();
        _adapter.notifyDataSetChanged();
    }

    /**
     * Enables each arrow only when another ranked year lies in that direction, so lastYear and
     * nextYear are reached only when their search loops have a year to land on.
     */
    private void updateYearButtonState() {
        if (_babynameRankingMap.size() <= 1) {
            _btnLastYear.setEnabled(false);
            _btnNextYear.setEnabled(false);
        }

        // Example: with years 2010, 2011 and 2012 and _year 2012, next is disabled and last is
        // enabled.
        int maxYear = Integer.MIN_VALUE;
        int minYear = Integer.MAX_VALUE;
        for (int year : _babynameRankingMap.keySet()) {
            if (year > maxYear)
                maxYear = year;
            if (year < minYear)
                minYear = year;
        }
        if (_year < maxYear) {
            _btnNextYear.setEnabled(true);
        } else {
            _btnNextYear.setEnabled(false);
        }
        if (_year > minYear) {
            _btnLastYear.setEnabled(true);
        } else {
            _btnLastYear.setEnabled(false);
        }

    }

    public void viewByBoy(View v) {
        _boy = true;
        _btnBoy.setEnabled(false);
        _btnGirl.setEnabled(true);

        tracker.trackEvent("Naming", "Popular", "SwitchGender", 1);

        reloadBabynameRanking();
    }

    public void viewByGirl(View v) {
        _boy = false;
        _btnBoy.setEnabled(true);
        _btnGirl.setEnabled(false);

        tracker.trackEvent("Naming", "Popular", "SwitchGender", 1);

        reloadBabynameRanking();
    }

    /**
     * Steps over years with no ranking to the next earlier year that has one.
     */
    public void lastYear(View v) {
        // The loop decrements at least once; with years 2008 and 2010 and _year 2010, it tries
        // 2009, finds nothing, and stops at 2008.
        do {
            _year--;
        } while (!_babynameRankingMap.containsKey(_year));

        tracker.trackEvent("Naming", "Popular", "SwitchYear", 1);

        reloadBabynameRanking();
    }

    public void nextYear(View v) {
        // Mirrors lastYear upward; with years 2008 and 2010 and _year 2008, it passes 2009 and
        // stops at 2010.
        do {
            _year++;
        } while (!_babynameRankingMap.containsKey(_year));

        tracker.trackEvent("Naming", "Popular", "SwitchYear", 1);

        reloadBabynameRanking();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.babyname_popular;
    }

	@Override
	public void initGoogleAds() {
		// Builds a banner mWidth wide and 50 high inside the ads_container_ad layout, then loads a
		// request and attaches the shared ad listener.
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
		
        // The outer ads_container is shown or hidden by the ads setting for adsKey; nothing
        // changes while adView has not been created.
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
		// Only a banner that initGoogleAds created is destroyed.
		if(adView != null){
			adView.destroy();
		}
	}
}
