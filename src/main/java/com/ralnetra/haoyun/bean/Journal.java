/*
 * Holds one diary entry per calendar day: free text, a mood, weight, waist and an optional photo
 * found by timestamp. The date is kept twice, as year, month and day fields and as an id of the
 * form yyyymmdd. setDate and setId each derive one from the other, while the single year, month
 * and day setters change only their own field and leave the id as it was. A photo is looked up in
 * the photo directory as soon as a positive photo timestamp is set. Entries sort by date.
 */
package com.ralnetra.haoyun.bean;

import android.util.Log;

import com.ralnetra.haoyun.util.FileUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Journal implements Comparable<Journal> {

	public static final String KG = "kg";
	public static final String CM = "cm";
	private static final String STRING_EMPTY = "";
	private static final String TAG = Journal.class.getSimpleName();
	
	/**
	 * Moods are stored by int value; valueOf(int) maps 1 to 6 back to their constants and any
	 * other int to UNKOWN.
	 */
	public enum Mood {
		UNKOWN(0), // default
		SAD(1), // 伤心
		EXCITED(2), // 激动
		GREEDY(3), // 贪吃
		SHY(4), // 害羞
		HAPPY(5), // 开心
		EXHAUSTED(6); // 疲倦
		
		int _value;
		
		Mood(int value) {
			_value = value;
		}
		
		public int intValue() {
			return _value;
		}
		
		public static Mood valueOf(int value) {
			Mood mood = UNKOWN;
			switch(value) {
			case 1: mood = SAD; break;
			case 2: mood = EXCITED; break;
			case 3: mood = GREEDY; break;
			case 4: mood = SHY; break;
			case 5: mood = HAPPY; break;
			case 6: mood = EXHAUSTED; break;
			default: mood = UNKOWN;
			} // mood
			return mood;
		}
	}
	
	private long _id;
	private int _year, _month, _day;
	private String _text; // 日志内容
	private Mood _mood = Mood.UNKOWN; // 心情：默认为unknown
	private double _weight; // 体重
	private int _waist; // 腰围
	private long _photoTimestamp; // 照片
	private Photo _photo;
	
	public Journal() {
		setDate(System.currentTimeMillis());
	}
	
	public Journal(long milliseconds) {
		setDate(milliseconds);
	}
	
	public long getId() {
		return _id;
	}

	/**
	 * Splits the id by decimal position, e.g. 20150309 gives year 2015, month 3 and day 9.
	 */
	public void setId(long id) {
		_id = id;
		_year = (int)(_id / 10000);
		_month = (int)((_id % 10000) / 100);
		_day = (int)(_id % 100);
	}
	
	public int getYear() {
		return _year;
	}

	public void setYear(int year) {
		_year = year;
	}
	
	public int getMonth() {
		return _month;
	}

	public void setMonth(int month) {
		_month = month;
	}

	public int getDay() {
		return _day;
	}

	public void setDay(int day) {
		_day = day;
	}

	/**
	 * Calendar months are 0-based, hence the +1. The id then becomes, for example, 2015 * 10000 +
	 * 3 * 100 + 9 = 20150309, the same form setId reads. Fields follow the default time zone of
	 * Calendar.getInstance.
	 */
	public void setDate(long milliseconds) {
		// set date from milliseconds
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		_year = c.get(Calendar.YEAR);
		_month = c.get(Calendar.MONTH) + 1;
		_day = c.get(Calendar.DAY_OF_MONTH);
		_id = _year * 10000 + _month * 100 + _day;
	}
	
	// java.util.Date
	public Date getDate() {
		Calendar c = Calendar.getInstance();
		// The stored 1-based month goes back to 0-based for Calendar, and hours, minutes and
		// seconds are set to zero.
		c.set(_year, _month-1, _day, 0, 0, 0); // HH:mm:ss 
		return c.getTime();
	}

	// formatted date time string
	public String getDateText() {
		return String.format("%04d.%02d.%02d", _year, _month, _day);
	}
	
	public String getDateTextWithSpace() {
		// Spaces out each digit for display, e.g. year 2015, month 3, day 9 gives "2 0 1 5 . 0 3 .
		// 0 9".
		return String.format("%d %d %d %d . %d %d . %d %d", _year/1000, _year%1000/100, _year%100/10, _year%10, _month/10, _month%10, _day/10, _day%10);
	}

	public double getWeight() {
		return _weight;
	}
	
	public String getWeightString() {
		// Zero or below means unset and gives an empty string, as in the other weight and waist
		// text getters.
		return _weight > 0 ? _weight + STRING_EMPTY : STRING_EMPTY;
	}
	
	public String getWeight1String() {
		// Integer part only, e.g. 52.5 gives "52".
		return _weight > 0 ? (int)_weight + STRING_EMPTY : STRING_EMPTY;
	}
	
	public String getWeight2String() {
		// First decimal digit by truncation, e.g. 52.5 * 10 = 525 and 525 % 10 = 5.
		int weight2 = ((int)(_weight * 10)) % 10;
		return (_weight > 0 || weight2 > 0) ? weight2 + STRING_EMPTY : STRING_EMPTY;
	}

	public String getWeightText() {
		return _weight > 0 ? _weight + KG : STRING_EMPTY;
	}

	public void setWeight(double weight) {
		_weight = weight;
	}

	public int getWaist() {
		return _waist;
	}
	
	public String getWaistString() {
		return _waist > 0 ? _waist + STRING_EMPTY : STRING_EMPTY;
	}
	
	public String getWaistText() {
		return _waist > 0 ? _waist + CM : STRING_EMPTY;
	}
	
	public void setWaist(int waist) {
		_waist = waist;
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		_text = text;
	}

	public Mood getMood() {
		return _mood;
	}

	public void setMood(Mood mood) {
		_mood = mood;
	}
	
	public void setMood(int value) {
		_mood = Mood.valueOf(value);
	}

	public long getPhotoTimestamp() {
		return _photoTimestamp;
	}

	public void setPhotoTimestamp(long photoTimestamp) {
		// A positive timestamp triggers a directory scan right away. Zero or below skips the scan,
		// and hasPhoto then reports false because it also checks the timestamp.
		_photoTimestamp = photoTimestamp;
		if(_photoTimestamp > 0) {
			findPhoto();
		}
	}
	
	public boolean hasPhoto() {
		return (_photoTimestamp > 0) && (_photo != null);
	}
	
	public Photo getPhoto() {
		return _photo;
	}
	
	private boolean findPhoto() {
		List<String> filenames = FileUtils.listFiles(FileUtils.getPhotoPath());
		for(String filename : filenames) {
			if(filename.startsWith(_photoTimestamp + STRING_EMPTY)) {
				// found! set photo
				_photo = new Photo(filename);
				Log.d(TAG, "find photo by timestamp=" + _photoTimestamp + ": " + filename);
				return true;
			}
		}
		Log.d(TAG, "find photo by timestamp=" + _photoTimestamp + ": no match!");
		return false;
	}

	public void clear() {
		// Resets the content but keeps the date, the id and the _photo reference. hasPhoto still
		// turns false through the zeroed timestamp.
		_text = STRING_EMPTY;
		_mood = Mood.UNKOWN;
		_weight = 0;
		_waist = 0;
		_photoTimestamp = 0;
	}

	@Override
	public int compareTo(Journal another) {
		// Compares year, then month, then day, so earlier dates sort first and the same day gives
		// 0.
		return _year!= another._year ? _year - another._year: 
			(_month != another._month ? _month - another._month: 
				(_day != another._day ? _day - another._day : 0));
	}

	@Override
	public String toString() {
		return "Journal [_id=" + _id + ", _year=" + _year + ", _month=" + _month + ", _day=" + _day + ", _text=" + _text + ", _mood="
				+ _mood + ", _weight=" + _weight + ", _waist=" + _waist + ", _photoTimestamp=" + _photoTimestamp + "]";
	}
	
	public boolean isEmpty() {
		// Empty means the text is null or "", the mood is UNKOWN and weight, waist and photo
		// timestamp are zero. A new or cleared journal meets all of this.
		return (_text == null || STRING_EMPTY.equals(_text)) && _mood.equals(Mood.UNKOWN) && (_weight == 0) && (_waist == 0) && (_photoTimestamp == 0);
	}

}
