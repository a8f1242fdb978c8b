/*
 * Keeps the weekly pregnancy messages for weeks 1 to 40 in a shared static map, plus a
 * per-instance enabled flag. getMessage returns null until load has run.
 */
package com.ralnetra.haoyun.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Notification {
	
	public static final int TIME = 11 * 60 * 60;
	
	private static Map<Integer, String> _messages = new HashMap<Integer, String>();
	
	public static void load(JSONObject o) {
		for(int i = 1; i <= 40; i++) {
			// A week missing from the JSON gets a default text with its number.
			_messages.put(i,  o.optString(i + "", "您已进入孕期第" + i + "周"));
		}
	}
	
	public static String getMessage(int week) {
		return _messages.get(week);
	}
	
	private boolean _enabled;
	
	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

}
