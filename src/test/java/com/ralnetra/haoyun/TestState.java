package com.ralnetra.haoyun;

import com.ralnetra.haoyun.util.FirstRunUtils;
import com.ralnetra.haoyun.util.SettingsUtils;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Test helper: the app keeps its settings in static caches that outlive one test's application,
 * and its pictures on the real /sdcard/haoyun folder; this puts both back to a fresh install.
 */
public final class TestState {

	private TestState() {
	}

	/**
	 * Field names must match the declarations exactly; a rename makes getDeclaredField throw,
	 * which fails every test's setUp.
	 */
	public static void reset() throws Exception {
		set(SettingsUtils.class, "_preferences", null);
		set(SettingsUtils.class, "_mom", null);
		set(SettingsUtils.class, "_baby", null);
		set(SettingsUtils.class, "_notification", null);
		set(SettingsUtils.class, "_startupTimes", 0);
		set(SettingsUtils.class, "_gradedInAndroiMarket", false);
		set(SettingsUtils.class, "_notificationHour", -1);
		set(SettingsUtils.class, "_notificationMinute", -1);
		set(FirstRunUtils.class, "_preferences", null);
		set(AbstractActivity.class, "_alreadyAutoPopupDueDateSetting", false);
		delete(new File("/sdcard/haoyun"));
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * listFiles gives null for a plain file or a missing path, which ends the recursion; a failed
	 * delete is ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
