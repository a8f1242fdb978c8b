package com.ralnetra.haoyun.bean;

import java.util.List;

/**
 * A city of the store finder with its stores; the indexes are its key's and its own array
 * positions.
 */
public class City {

	private String _cityName;
	private String _province;
	/**
	 * Position of this city's Key in the keys array; together with _cityIndex it locates the city.
	 */
	private int _keyIndex;
	private int _cityIndex;
	/**
	 * Held as given, not copied; null until setShops is called.
	 */
	private List<Shop> _shops;

	public String getCityName() {
		return _cityName;
	}

	public void setCityName(String cityName) {
		_cityName = cityName;
	}

	public void setProvince(String province) {
		_province = province;
	}

	public int getKeyIndex() {
		return _keyIndex;
	}

	public void setKeyIndex(int keyIndex) {
		_keyIndex = keyIndex;
	}

	public int getCityIndex() {
		return _cityIndex;
	}

	public void setCityIndex(int cityIndex) {
		_cityIndex = cityIndex;
	}

	public List<Shop> getShops() {
		return _shops;
	}

	public void setShops(List<Shop> shops) {
		_shops = shops;
	}
}
