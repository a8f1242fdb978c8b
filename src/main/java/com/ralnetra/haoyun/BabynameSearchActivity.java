/*
 * Lists all baby names grouped by section, and searches them by prefix as the user types. loadData
 * fills a map from section index to names, which the grouped adapter displays. The text watcher
 * fills _result, which the result adapter holds, and switches which of the two lists is visible. A
 * launch with ACTION_SEARCH puts the query into the search box, which runs the watcher, and
 * records the query as a recent suggestion. Tapping a name in either list opens the meaning screen
 * with it.
 */
package com.ralnetra.haoyun;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetra.haoyun.bean.Babyname;
import com.ralnetra.haoyun.content.BabynameSearchSuggestionsProvider;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.widget.BabynameAlphabetListAdapter;
import com.ralnetra.haoyun.widget.BabynameSearchListAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabynameSearchActivity extends AbstractActivity {

    @SuppressWarnings("unused")
    private static final String TAG = BabynameSearchActivity.class.getSimpleName();

    private BabynameAlphabetListAdapter _adapter;
    private BaseAdapter _adapterResult;
    private ListView _listView;
    private ListView _listViewResult;
    private EditText _editSearch;
    private Map<String, List<Babyname>> _babynameSectionMap = new HashMap<String, List<Babyname>>();
    /**
     * Shared with the result adapter, so the watcher clears and refills it in place and then
     * notifies the adapter.
     */
    private List<Babyname> _result = new ArrayList<Babyname>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _editSearch = (EditText) findViewById(R.id.edit_search);
        _listView = (ListView) findViewById(R.id.listview);
        // The visible-password variation and the no-suggestions flag ask the keyboard not to offer
        // word suggestions for the name being typed.
        _editSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        _listViewResult = (ListView) findViewById(R.id.listview_result);
        _listViewResult.setAdapter(_adapterResult = new BabynameSearchListAdapter(this, _result,
                R.layout.babyname_search_list_item));

        _listViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                Object item = _adapterResult.getItem(position);
                if (item != null && item instanceof Babyname) {
                    Bundle bundle = new Bundle();
                    bundle.putString("baby_name", ((Babyname) item).getName());
                    startActivity(BabynameMeaningActivity.class, bundle);
                }
            }
        });

        // Must run before the alphabet adapter is built, because that adapter takes the section
        // map as its data.
        loadData();

        _listView.setAdapter(_adapter = new BabynameAlphabetListAdapter(this, _babynameSectionMap,
                R.layout.babyname_search_list_header, R.layout.babyname_search_list_item));

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                Object item = _adapter.getItem(position);
                if (item != null && item instanceof Babyname) {
                    Bundle bundle = new Bundle();
                    bundle.putString("baby_name", ((Babyname) item).getName());
                    startActivity(BabynameMeaningActivity.class, bundle);
                }
            }
        });

        _editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input of only spaces counts as empty and brings back the
                // full grouped list; _result is not cleared in that case.
                String searchBy = _editSearch.getEditableText().toString().trim();
                Log.d(TAG, "search by: " + searchBy);
                if (StringUtils.isNullOrEmpty(searchBy)) {
                    _listView.setVisibility(View.VISIBLE);
                    _listViewResult.setVisibility(View.GONE);
                } else {
                    _result.clear();
                    // Only the section for the query's uppercased first letter is scanned; "em"
                    // looks in "E" and matches "Emma" but not "Gemma", and a letter with no
                    // section gives an empty result.
                    String key = searchBy.substring(0, 1).toUpperCase();
                    List<Babyname> list = _babynameSectionMap.get(key);
                    if (list != null) {
                        for (Babyname item : list) {
                            if (item.getName().toLowerCase().startsWith(searchBy.toLowerCase()))
                                _result.add(item);
                        }
                    }
                    _adapterResult.notifyDataSetChanged();
                    _listView.setVisibility(View.GONE);
                    _listViewResult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            // Setting the text fires onTextChanged, so the results for the query appear without
            // further input.
            _editSearch.setText(query);
            // The query is saved with no second line of text.
            new SearchRecentSuggestions(this, BabynameSearchSuggestionsProvider.AUTHORITY,
                    BabynameSearchSuggestionsProvider.MODE).saveRecentQuery(query, null);
        }
    }

    private void loadData() {
        _babynameSectionMap.clear();
        InputStream is = getResources().openRawResource(R.raw.babynames);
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
                _babynameSectionMap.put(index, babynames);
            }
            Log.d(TAG, "JSONArray length: " + jsonArray.length());

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.babyname_search;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key toggles the soft keyboard and focuses the search box; the event still
            // goes on to the superclass.
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            _editSearch.requestFocus();
        }
        return super.onKeyUp(keyCode, event);
    }
}
