/*
 * Keeps the app's user settings in the private "Settings" preferences file and caches them in
 * static fields, so each value is read from storage once per process and later calls return the
 * cached copy. The get methods lazily build the Mom, Baby and Notification objects or load the
 * notification time, startup count and graded flag. Callers change those cached objects and then
 * call the matching save method, which writes them back with a synchronous commit. saveMom,
 * saveBaby and saveNotification read the cached object directly, so the matching get method must
 * have run first. enableNotification uses the cached due date and notification time to schedule or
 * cancel a weekly alarm.
 */
package com.ralnetra.haoyun.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ralnetra.haoyun.bean.Baby;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.bean.Notification;
import com.ralnetra.haoyun.content.NotificationBroadcastReceiver;

import java.util.Calendar;
import java.util.Date;

public class SettingsUtils {
	
	private static final String TAG = SettingsUtils.class.getSimpleName();

	/**
	 * These key strings are what is stored on the device; renaming one leaves earlier saved values
	 * behind under the old key.
	 */
	private static final String PREFERENCES_NAME = "Settings";
	private static final String MOM_NAME = "mom.name";
	private static final String MOM_DUE_DATE = "mom.due_date";
	private static final String MOM_HEIGHT = "mom.height";
	/**
	 * Only read, so that an int weight saved under this key still loads; saveMom removes it.
	 */
	@Deprecated
	private static final String MOM_ORIGINAL_WEIGHT = "mom.original_weight";
	private static final String MOM_ORIGINAL_WEIGHT_FLOAT = "mom.original_weight.float";
	private static final String MOM_ORIGINAL_WAIST = "mom.original_waist";
	private static final String BABY_NAME = "baby.name";
	private static final String BABY_GENDER = "baby.gender";
	private static final String NOTIFICATION_ENABLED = "notification.enabled";
	private static final String NOTIFICATION_HOUR = "notification.hour";
	private static final String NOTIFICATION_MINUTE = "notification.minite";
	private static final String STARTUP_TIMES = "startup.times";
	private static final String ANDROID_MARKET_GRADED = "android.market.graded";
	private static final String ADS_DUEDATE = "ads.duedate";
	
	private static SharedPreferences _preferences;
	private static Mom _mom;
	private static Baby _baby;
	private static Notification _notification;
	private static int _startupTimes;
	private static boolean _gradedInAndroiMarket = false;

	/**
	 * The first context passed opens the file, and that instance is reused for every later call
	 * whatever context is given.
	 */
	public static SharedPreferences getSharedPreferences(Context context){
		if(_preferences == null){
			_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);;
		}
		return _preferences;
	}
	public static Mom getMom(Context context){
		// Built once; absent keys give empty strings and zeros.
		if (_mom == null){
			_mom = new Mom();
			_mom.setName(getSharedPreferences(context).getString(MOM_NAME, ""));
			_mom.setDueDate(getSharedPreferences(context).getString(MOM_DUE_DATE, ""));
			_mom.setHeight(getSharedPreferences(context).getInt(MOM_HEIGHT, 0));
			
			// prefer the legacy int weight if it is still stored, otherwise the float one
			int originalWeight = getSharedPreferences(context).getInt(MOM_ORIGINAL_WEIGHT, 0);
			// A legacy value of 0 or less falls through to the float key, so a missing legacy key
			// and a stored float of 58.5 load the float.
			if (originalWeight > 0) {
				_mom.setOriginalWeight(originalWeight);
			} else {
				_mom.setOriginalWeight(getSharedPreferences(context).getFloat(
						MOM_ORIGINAL_WEIGHT_FLOAT, 0));
			}
			_mom.setOriginalWaist(getSharedPreferences(context).getInt(MOM_ORIGINAL_WAIST, 0));
		}
		
		Log.d(TAG, _mom.toString());
		
		return _mom;
	}
	public static boolean saveMom(Context context){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(MOM_NAME, _mom.getName());
		editor.putString(MOM_DUE_DATE, _mom.getDueDateAsString());
		editor.putInt(MOM_HEIGHT, _mom.getHeight());
		editor.putFloat(MOM_ORIGINAL_WEIGHT_FLOAT, (float) _mom.getOriginalWeight());
		editor.putInt(MOM_ORIGINAL_WAIST, _mom.getOriginalWaist());
		
		// Dropping the legacy key makes the next fresh load take the float just written instead of
		// an old int.
		editor.remove(MOM_ORIGINAL_WEIGHT);
		
		return editor.commit();
	}
	public static Baby getBaby(Context context){
		if (_baby == null){
			_baby = new Baby();
			_baby.setName(getSharedPreferences(context).getString(BABY_NAME, ""));
			_baby.setGender(getSharedPreferences(context).getInt(BABY_GENDER, 0));
		}
		
		Log.d(TAG, _baby.toString());
		
		return _baby;
	}
	public static boolean saveBaby(Context context){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(BABY_NAME, _baby.getName());
		editor.putInt(BABY_GENDER, _baby.getGender());
		return editor.commit();
	}
	public static Notification getNotification(Context context){
		if (_notification == null){
			_notification = new Notification();
			// Notifications count as enabled when nothing has been saved.
			_notification.setEnabled(getSharedPreferences(context).getBoolean(NOTIFICATION_ENABLED, true));
		}
		
		return _notification;
	}
	
	/**
	 * -1 means not loaded yet; a missing key or a stored -1 ends in the default hour 11.
	 */
	private static int _notificationHour = -1;
	/**
	 * Only changes the cache; saveNotification persists it.
	 */
	public static void setNotificationTime(int hour, int minute){
		_notificationHour = hour;
		_notificationMinute = minute;
	}
	public static int getNotificationHour(Context context){
		if(_notificationHour < 0){
			_notificationHour = getSharedPreferences(context).getInt(NOTIFICATION_HOUR, -1);
		}
		if(_notificationHour < 0){
			_notificationHour = 11;
		}
		
		return _notificationHour;
	}
	
	private static int _notificationMinute = -1;
	public static int getNotificationMinute(Context context){
		if(_notificationMinute < 0){
			_notificationMinute = getSharedPreferences(context).getInt(NOTIFICATION_MINUTE, -1);
		}
		if(_notificationMinute < 0){
			_notificationMinute = 0;
		}
		
		return _notificationMinute;
	}
	public static boolean saveNotification(Context context){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(NOTIFICATION_ENABLED, _notification.isEnabled());
		// If the hour or minute was never read or set, -1 is written, and that later loads as the
		// default.
		editor.putInt(NOTIFICATION_HOUR, _notificationHour);
		editor.putInt(NOTIFICATION_MINUTE, _notificationMinute);
		
		return editor.commit();
	}
	
	/**
	 * Returns true only when an alarm was scheduled. The PendingIntent always uses request code 0
	 * and the same receiver intent, so cancel matches an alarm set by an earlier call and a new
	 * setRepeating replaces it.
	 */
	public static boolean enableNotification(Activity activity, boolean enabled){
		boolean result = false;
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);
		Intent intent = new Intent(activity.getApplicationContext(),
				NotificationBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				activity.getApplicationContext(), 0, intent, 0);
		
		Mom mom = getMom(activity.getApplicationContext());
		if(enabled == false || mom.getDueDate() == null){
			if (pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
			}
		} else {
			// start from the conception day (due date - 280 days) and fire weekly
			Calendar triggerAtTime = Calendar.getInstance();
			triggerAtTime.setTime(mom.getDueDate());
			triggerAtTime.add(Calendar.DATE, -PregnancyUtils.PREGNANCY_DAYS);
			triggerAtTime.set(Calendar.HOUR_OF_DAY, SettingsUtils.getNotificationHour(activity));
			triggerAtTime.set(Calendar.MINUTE, SettingsUtils.getNotificationMinute(activity));
			triggerAtTime.set(Calendar.SECOND, 0);
			triggerAtTime.set(Calendar.MILLISECOND, 0);
			
			Calendar today = Calendar.getInstance();
			// Steps forward a whole week at a time, keeping the weekday and time. For example, a
			// start 10 days ago moves to 3 days ago and then to 4 days ahead.
			while(triggerAtTime.before(today)){
				triggerAtTime.add(Calendar.DATE, 7);
			}
				
			Log.d(TAG, "notification: triggerAtTime=" + DateUtils.transform(triggerAtTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
			// RTC_WAKEUP with a 7-day interval wakes the device at the chosen time once a week.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
			
			result = true;
		}
		
		
		return result;
	}
	
	/**
	 * Loads first so the increment applies to the stored count rather than to 0.
	 */
	public static void increaseStartupTimes(Context context){
		getStartupTimes(context);
		_startupTimes++;
		
		saveStartupTimes(context);
	}
	
	public static boolean shouldGotoAndroidMarket(Context context){
		// True on the 3rd, 6th, 9th and later multiple-of-3 startups until the grading flag is
		// saved; a count of 0 never qualifies.
		return !isGradedInAndroidMarket(context) && getStartupTimes(context) > 0 && _startupTimes % 3 == 0;
	}
	public static int getStartupTimes(Context context){
		// A cached 0 counts as not loaded, so it is read again on each call.
		if(_startupTimes <= 0){
			_startupTimes = getSharedPreferences(context).getInt(STARTUP_TIMES, 0);
		}
		
		return _startupTimes;
	}
	
	private static boolean saveStartupTimes(Context context){
		boolean result = false;
		
		// A count of 0 or less is never written.
		if(_startupTimes > 0){
			Editor editor = getSharedPreferences(context).edit();
			editor.putInt(STARTUP_TIMES, _startupTimes);
			result = editor.commit();
		}
		
		return result;
	}
	
	public static boolean isGradedInAndroidMarket(Context context){
		// Once true, the flag is kept without rereading; while false, it is reread on each call.
		if(_gradedInAndroiMarket == false){
			_gradedInAndroiMarket = getSharedPreferences(context).getBoolean(ANDROID_MARKET_GRADED, false);
		}
		
		return _gradedInAndroiMarket;
	}
	
	public static boolean saveGradedInAndroidMarket(Context context){
		_gradedInAndroiMarket = true;
		
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(ANDROID_MARKET_GRADED, _gradedInAndroiMarket);
		
		return editor.commit();
	}
	
	public static void setAdsDisableDate(Context context, String key){
		Editor editor = getSharedPreferences(context).edit();
		// Saves today's date as text under "ads.duedate" followed by key, so each key keeps its
		// own date.
		editor.putString(ADS_DUEDATE + key, DateUtils.transform(DateUtils.getToday()));
		
		editor.commit();
	}
	public static Date getAdsDisableDate(Context context, String key){
		Date result = null;
		
		String dateStr = getSharedPreferences(context).getString(ADS_DUEDATE + key, "");
		// Nothing stored yields null, which checkAdsEnable treats as enabled.
		if(!StringUtils.isNullOrEmpty(dateStr)){
			result = DateUtils.transform(dateStr);
		}
		
		return result; 
	}
	
	public static boolean checkAdsEnable(Context context, String key){
		boolean result = false;
		
		Date adsDisableDate = getAdsDisableDate(context, key);
		if(adsDisableDate == null){
			result = true;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(adsDisableDate);
			// Ads return only after a full week. A date saved on day 1 gives day 8 here, and the
			// result is true only once today is after day 8.
			calendar.add(Calendar.DATE, 7);
			Date bookDueDate = calendar.getTime(); 
			result = DateUtils.getToday().after(bookDueDate);
		}
		
		return result;
	}
}
