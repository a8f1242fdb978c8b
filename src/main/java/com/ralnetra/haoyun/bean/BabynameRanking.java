/*
 * Holds the ranked boy and girl name lists for one year, built from a JSON object, and looks up a
 * name's rank by its position in a list. Rankings sort by year through compareTo.
 */
package com.ralnetra.haoyun.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabynameRanking implements Comparable<BabynameRanking> {

	private int _year;
	private List<String> _boyNames;
	private List<String> _girlNames;
	
	public BabynameRanking() {
		_boyNames = new ArrayList<String>();
		_girlNames = new ArrayList<String>();
	}
	
	/**
	 * this() runs first so both lists exist before the loops append to them. Each entry
	 * contributes only its "name" field; an entry without one is stored as its index in text, e.g.
	 * "3" for the fourth entry.
	 */
	public BabynameRanking(JSONObject o) {
		this();

		//{"year": 2005, 
		// "boynames":[{"chinesename":"子涵","name":"Zihan"},{"chinesename":"梓涵","name":"Zihan"},...],
		// "girlnames":[{"chinesename":"子涵","name":"Zihan"},{"chinesename":"梓涵","name":"Zihan"},...]}
		_year = o.optInt("year");
		
		JSONArray a = o.optJSONArray("boynames");
		for(int i = 0; i < a.length(); i++) {
			JSONObject tempO = a.optJSONObject(i);
			_boyNames.add(tempO.optString("name", i + ""));
		}
		
		a = o.optJSONArray("girlnames");
		for(int i = 0; i < a.length(); i++) {
			JSONObject tempO = a.optJSONObject(i);
			_girlNames.add(tempO.optString("name", i + ""));
		}
	}
	
	public int getYear() {
		return _year;
	}

	public void setYear(int year) {
		_year = year;
	}

	public List<String> getBoyNames() {
		return _boyNames;
	}

	public void setBoyNames(List<String> boyNames) {
		_boyNames = boyNames;
	}

	public List<String> getGirlNames() {
		return _girlNames;
	}

	public void setGirlNames(List<String> girlNames) {
		_girlNames = girlNames;
	}

	/**
	 * Rank is the 1-based position of the first exact match, so the list head gives 1 and an
	 * absent name gives 0 (indexOf's -1 plus one). Repeated pinyin, like the two "Zihan" entries,
	 * both resolve to the first position.
	 */
	public int getBabyNameRank(String name, boolean isBoy) {
		return isBoy ? _boyNames.indexOf(name) + 1 : _girlNames.indexOf(name) + 1;
	}
	
	@Override
	public int compareTo(BabynameRanking another) {
		// Sorts ascending by year through subtraction, e.g. 2005 against 2010 gives -5.
		return _year - another._year;
	}
}
