/*
 * Stores one boolean per screen key in a private preferences file, to record whether that screen
 * has been shown before. A key counts as a first run until alreadyRun writes false for it. The
 * SharedPreferences instance is cached in a static field, so the Context passed on the first call
 * is the only one used.
 */
package com.ralnetra.haoyun.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunUtils {
    private static final String PREFERENCES_NAME = "FirstRun";
    public static final String ACTIVITY_MAIN = "activity.main";
    public static final String ACTIVITY_BORN_MAIN = "activity.born_main";
    public static final String ACTIVITY_BABY_GENDER = "activity.baby_gender";
    public static final String ACTIVITY_FETAL_MOVEMENT = "activity.fetal_movement";
    public static final String ACTIVITY_WEEKLY_TIPS = "activity.weekly_tips";
    public static final String ACTIVITY_SETTINGS = "activity.settings";
    public static final String ACTIVITY_JOURNAL = "activity.journal";
    public static final String ACTIVITY_MY_ALBUM = "activity.my_album";
    public static final String ACTIVITY_BABY_NAME = "activity.baby_name";
    public static final String ACTIVITY_BLOOD_TYPE = "activity.blood_type";
    public static final String ACTIVITY_SHOP_INFO_CITIES = "activity.shop_info_cities";

    private static SharedPreferences _preferences;

    public static SharedPreferences getSharedPreferences(final Context context) {
        if (_preferences == null) {
            // Only the first caller's Context is used. Later contexts are ignored once the
            // instance is cached.
            _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return _preferences;
    }

    public static boolean isFirstRun(final Context context, final String key) {
        // An absent key reads as true, so every key starts as a first run.
        return getSharedPreferences(context).getBoolean(key, true);
    }

    public static boolean alreadyRun(final Context context, final String key) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, false);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
