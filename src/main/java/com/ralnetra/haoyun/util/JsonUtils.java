/*
 * Builds a tree of Key, City and Shop beans from a JSON stream. The root object has a "keys"
 * array, each key has "cities", and each city has "shops". Every bean records the array positions
 * of itself and its parents, so entries can be found by index later. getKeys decodes once and
 * caches the result statically; later calls return the cached list without reading their stream.
 */
package com.ralnetra.haoyun.util;

import android.util.Log;

import com.ralnetra.haoyun.bean.City;
import com.ralnetra.haoyun.bean.Key;
import com.ralnetra.haoyun.bean.Shop;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String JSON_KEY = "key";
    private static final String JSON_PROVINCE = "province";
    private static final String JSON_NAME = "name";
    private static final String JSON_CITIES = "cities";
    private static final String JSON_KEYS = "keys";
    private static final String JSON_SHOPS = "shops";
    private static final String JSON_ADDRESS = "address";
    private static final String JSON_LATITUDE = "latitude";
    private static final String JSON_LONGITUDE = "longitude";
    private static final String JSON_TEL = "tel";

    private static final String TAG = JsonUtils.class.getSimpleName();

    private static List<Key> _keys;

    /**
     * If decoding fails, the cache stays null and the next call tries again with its own stream.
     * Once a decode has succeeded, any stream passed later is left unread.
     */
    public static List<Key> getKeys(InputStream is) {
        if (_keys == null) {
            try {
                _keys = jsonDecode(is);
            } catch (JSONException e) {
                Log.w(TAG, e);
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        return _keys;
    }

    /**
     * getString and getDouble throw for a missing or wrong-typed field, which aborts the whole
     * decode rather than skipping that entry.
     */
    public static List<Key> jsonDecode(InputStream is) throws JSONException, IOException {
        long start = System.currentTimeMillis();
        List<Key> keys = new ArrayList<Key>();
        String jsonStr = FileUtils.readAsString(is);
        JSONObject json = new JSONObject(jsonStr);
        JSONArray jsonKeys = json.optJSONArray(JSON_KEYS);
        for (int i = 0; i < jsonKeys.length(); i++) {
            JSONObject jsonKey = jsonKeys.optJSONObject(i);
            if (jsonKey == null) {
                continue;
            }

            Key key = new Key();
            key.setKey(jsonKey.getString(JSON_KEY));
            // Indices are positions in the JSON arrays, counting entries that were skipped. If
            // element 1 is not an object, the keys kept have indices 0 and 2.
            key.setKeyIndex(i);

            List<City> cities = new ArrayList<City>();
            JSONArray jsonCities = jsonKey.optJSONArray(JSON_CITIES);
            // A key with no "cities" array is dropped entirely, because this continue comes before
            // keys.add. Its index is still consumed.
            if (jsonCities == null) {
                continue;
            }

            for (int j = 0; j < jsonCities.length(); j++) {
                JSONObject jsonCity = jsonCities.optJSONObject(j);
                if (jsonCity == null) {
                    continue;
                }

                City city = new City();
                city.setCityName(jsonCity.getString(JSON_NAME));
                city.setProvince(jsonCity.getString(JSON_PROVINCE));
                city.setKeyIndex(i);
                city.setCityIndex(j);

                List<Shop> shops = new ArrayList<Shop>();
                JSONArray jsonShops = jsonCity.optJSONArray(JSON_SHOPS);
                for (int k = 0; k < jsonShops.length(); k++) {
                    JSONObject jsonShop = jsonShops.optJSONObject(k);
                    if (jsonShop == null) {
                        continue;
                    }

                    Shop shop = new Shop();
                    shop.setKeyIndex(i);
                    shop.setCityIndex(j);
                    shop.setShopIndex(k);
                    shop.setShopName(jsonShop.getString(JSON_NAME));
                    shop.setAddress(jsonShop.getString(JSON_ADDRESS));
                    shop.setLatitude(jsonShop.getDouble(JSON_LATITUDE));
                    shop.setLongitude(jsonShop.getDouble(JSON_LONGITUDE));
                    shop.setTel(jsonShop.getString(JSON_TEL));

                    shops.add(shop);
                }

                city.setShops(shops);
                cities.add(city);
            }

            key.setCities(cities);
            keys.add(key);
        }
        // Logs the decode time in milliseconds at warning level.
        Log.w(TAG, "create json time: " + (System.currentTimeMillis() - start));
        return keys;
    }
}
