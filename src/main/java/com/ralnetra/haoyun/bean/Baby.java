package com.ralnetra.haoyun.bean;

/**
 * The baby's profile: a name and a gender (0 unknown, 1 boy, 2 girl).
 */
public class Baby {

	/**
	 * Stays 0 (unknown) until setGender is called; values other than 0, 1 and 2 are not checked.
	 */
	private String _name;
	private int _gender;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getGender() {
		return _gender;
	}

	public void setGender(int gender) {
		_gender = gender;
	}

	@Override
	public String toString() {
		return "Baby [name=" + _name + ", gender=" + _gender + "]";
	}
}
