package com.ralnetra.haoyun.bean;

import java.util.List;

/**
 * A first-letter group of cities in the store finder, with its position in the keys array.
 */
public class Key {

	/**
	 * The first letter shared by the cities in _cities.
	 */
	private String _key;
	private int _keyIndex;
	/**
	 * Held as given, not copied; null until setCities is called.
	 */
	private List<City> _cities;

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public int getKeyIndex() {
		return _keyIndex;
	}

	public void setKeyIndex(int keyIndex) {
		_keyIndex = keyIndex;
	}

	public List<City> getCities() {
		return _cities;
	}

	public void setCities(List<City> cities) {
		_cities = cities;
	}
}
