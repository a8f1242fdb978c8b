/*
 * Holds one baby name entry: its name, Chinese form, meaning, famous people and a gender code. It
 * can be filled field by field or from a JSON object. Gender is stored as an int, and both
 * setGender overloads fold any input into one of the three GENDER_ values, so getGenderText, isBoy
 * and isGirl only ever see those.
 */
package com.ralnetra.haoyun.bean;

import org.json.JSONObject;

public class Babyname {

	public static int GENDER_GIRL = 0;
	public static int GENDER_BOY = 1;
	public static int GENDER_UNKOWN = 9;
	
	public static String GENDER_GIRL_CHAR= "Girl";
	public static String GENDER_BOY_CHAR = "Boy";
	
	private String _name;
	private String _chineseName;
	private int _gender;
	private String _meaning;
	private String _famousPeople;
	
	public Babyname() {
	}

	/**
	 * Missing keys fall back to empty strings. The gender text goes through setGender(String), so
	 * an absent or unrecognized "gender" key yields GENDER_UNKOWN.
	 */
	public Babyname(JSONObject o) {
		// {"chinesename":"安","name":"An","gender":"Boy","meaning":"安定、太平、宁静"}
		_name = o.optString("name", "");
		_chineseName = o.optString("chinesename", "");
		_meaning = o.optString("meaning", "");
		this.setGender(o.optString("gender", ""));
		_famousPeople = o.optString("famousPeople", "");
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
	
	public String getChineseName() {
		return _chineseName;
	}

	public void setChineseName(String chineseName) {
		_chineseName = chineseName;
	}

	public String getMeaning() {
		return _meaning;
	}

	public void setMeaning(String meaning) {
		_meaning = meaning;
	}

	public int getGender() {
		return _gender;
	}
	
	public String getGenderText() {
		// Any code other than girl or boy shows as the unknown text.
		return GENDER_GIRL == _gender ? "女孩" : (GENDER_BOY == _gender ? "男孩" : "未知");
	}

	/**
	 * Any int other than 0 or 1 is stored as GENDER_UNKOWN, e.g. setGender(5) stores 9.
	 */
	public void setGender(int gender) {
		if(GENDER_GIRL == gender) {
			_gender = GENDER_GIRL;
		} else if(GENDER_BOY == gender) {
			_gender = GENDER_BOY;
		} else {
			_gender = GENDER_UNKOWN;
		}
	}
	
	public void setGender(String gender) {
		// Matching ignores case, so "boy" and "BOY" both give GENDER_BOY. A null argument matches
		// neither and becomes GENDER_UNKOWN.
		if(GENDER_GIRL_CHAR.equalsIgnoreCase(gender)) {
			_gender = GENDER_GIRL;
		} else if(GENDER_BOY_CHAR.equalsIgnoreCase(gender)) {
			_gender = GENDER_BOY;
		} else {
			_gender = GENDER_UNKOWN;
		}
	}
	
	public String getFamousPeople() {
		return _famousPeople;
	}

	public void setFamousPeople(String famousPeople) {
		_famousPeople = famousPeople;
	}

	public boolean isBoy() {
		return GENDER_BOY == _gender;
	}
	
	public boolean isGirl() {
		return GENDER_GIRL == _gender;
	}
}
