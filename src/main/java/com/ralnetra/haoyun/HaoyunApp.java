/*
 * Application subclass that keeps a static reference set in its constructor, so code without a
 * Context can reach it, and holds a string map of category entries.
 */
package com.ralnetra.haoyun;

import android.app.Application;
import android.content.Context;

import com.ralnetra.haoyun.util.StringUtils;

import java.util.HashMap;

public class HaoyunApp extends Application {
	private static HaoyunApp instance;
	private HashMap<String, String> mHashMap;

	public HaoyunApp() {
		instance = this;
		this.mHashMap = new HashMap<String, String>();
	}

	public static Context getContext() {
		return instance;
	}

	public static HaoyunApp getInstance() {
		// Called before the platform creates the application, this builds a plain instance.
		if (instance == null)
			instance = new HaoyunApp();
		return instance;
	}

	public HashMap<String, String> getHaoWenCategoryHashMap() {
		return mHashMap;
	}

	public void addHaoWenCategory(String key, String value) {
		// Null or empty keys are ignored.
		if (!StringUtils.isNullOrEmpty(key)) {
			mHashMap.put(key, value);
		}
	}

	public void clearHaoWenCategoryHashMap() {
		if (mHashMap != null && !mHashMap.isEmpty()) {
			mHashMap.clear();
		}
	}
}
