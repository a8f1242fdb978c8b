package com.ralnetra.haoyun.bean;

/**
 * A store of a city: name, address, map position and phone; the indexes are its key's, its
 * city's and its own array positions.
 */
public class Shop {

	/**
	 * Together these three indexes locate the shop: the key at _keyIndex, its city at _cityIndex,
	 * then the shop at _shopIndex.
	 */
	private int _keyIndex;
	private int _cityIndex;
	private int _shopIndex;
	private String _shopName;
	private String _address;
	/**
	 * Both coordinates stay 0 until they are set.
	 */
	private double _latitude;
	private double _longitude;
	private String _tel;

	public void setKeyIndex(int keyIndex) {
		_keyIndex = keyIndex;
	}

	public void setCityIndex(int cityIndex) {
		_cityIndex = cityIndex;
	}

	public void setShopIndex(int shopIndex) {
		_shopIndex = shopIndex;
	}

	public String getShopName() {
		return _shopName;
	}

	public void setShopName(String shopName) {
		_shopName = shopName;
	}

	public String getAddress() {
		return _address;
	}

	public void setAddress(String address) {
		_address = address;
	}

	public double getLatitude() {
		return _latitude;
	}

	public void setLatitude(double latitude) {
		_latitude = latitude;
	}

	public double getLongitude() {
		return _longitude;
	}

	public void setLongitude(double longitude) {
		_longitude = longitude;
	}

	public void setTel(String tel) {
		_tel = tel;
	}
}
