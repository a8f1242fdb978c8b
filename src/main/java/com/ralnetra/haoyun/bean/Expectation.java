package com.ralnetra.haoyun.bean;

/**
 * A wish the user typed into the wish list; id -1 marks the placeholder row.
 */
public class Expectation {

	private long _id;
	private String _name;

	/**
	 * Leaves id 0 and name null; setId(-1) makes the placeholder row.
	 */
	public Expectation() {
	}

	public Expectation(String name) {
		_name = name;
	}

	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
}
