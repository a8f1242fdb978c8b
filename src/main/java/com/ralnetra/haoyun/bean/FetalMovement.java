/*
 * Records one fetal movement counting session: the start time in milliseconds, the elapsed
 * duration in seconds, a list of recorded times, and a quit flag. Each recorded time is an int
 * formatted as a second count. The times list is stored as a comma-separated string through
 * getTimesAsString and setTimes. isDetecting decides whether counting may go on, using the quit
 * flag, the 99-entry limit and the one-hour limit.
 */
package com.ralnetra.haoyun.bean;

import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FetalMovement {

	public static final int ONE_HOUR_IN_SECONDS = 60 * 60;
	public static final int MAX_COUNT = 99;
	
	private long _id;
	private long _startedAt;
	private int _duration;
	private List<Integer> _times;
	private boolean _quit; // special status
	
	/**
	 * The start defaults to the current time; setStartedAt can override it afterwards.
	 */
	public FetalMovement() {
		_startedAt = Calendar.getInstance().getTimeInMillis();
	}

	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public long getStartedAt() {
		return _startedAt;
	}

	public void setStartedAt(long startedAt) {
		_startedAt = startedAt;
	}
	
	public String getStartedAtAsString() {
		return DateUtils.transform(_startedAt, "yyyy-MM-dd HH:mm:ss");
	}
	
	public String getStartedAtAsStringOnlyTime() {
		return DateUtils.transform(_startedAt, "HH:mm:ss");
	}

	public int getDuration() {
		return _duration;
	}

	public void setDuration(int duration) {
		_duration = duration;
	}
	
	public String getDurationAsString() {
		return getTimeFromSeconds(_duration);
	}

	public List<Integer> getTimes() {
		if(_times == null) {
			_times = new ArrayList<Integer>();
		}
		return _times;
	}
	
	/**
	 * Same trailing-comma format that setTimes parses, e.g. [5, 42] gives "5,42,". A null list
	 * gives "".
	 */
	public String getTimesAsString() {
		StringBuilder buf = new StringBuilder();
		if(_times != null) {
			for(Integer time : _times) {
				buf.append(time).append(",");
			}
		}
		return buf.toString();
	}
	
	/**
	 * Replaces the existing list rather than appending. Empty pieces between commas are skipped.
	 */
	public void setTimes(String strTimes) {
		getTimes().clear();
		if(!StringUtils.isNullOrEmpty(strTimes)) {
			String[] times = strTimes.split(",");
			for(String time : times) {
				if(!StringUtils.isNullOrEmpty(time)) { // non-blank
					getTimes().add(StringUtils.toInt(time));
				}
			}
		}
	}
	
	/**
	 * An index at or past the end gives "00:00:00" rather than throwing.
	 */
	public String getTimeAsString(int index) {
		return index < getTimes().size() ? getTimeFromSeconds(_times.get(index)) : getTimeFromSeconds(0); 
	}
	
	public void addTime(int time) {
		getTimes().add(time);
	}
	
	/**
	 * Reads the field directly, so asking for the count does not create the list.
	 */
	public int getCount() {
		return (_times != null ? _times.size() : 0);
	}
	
	public boolean isQuit() {
		return _quit;
	}

	public void setQuit(boolean quit) {
		this._quit = quit;
	}

	/**
	 * Counting continues only while not quit, with fewer than 99 times recorded and under 3600
	 * seconds elapsed. Reaching either limit ends detection.
	 */
	public boolean isDetecting() {
		return !_quit && (getCount() < MAX_COUNT) && (_duration < ONE_HOUR_IN_SECONDS); 
	}
	
	/**
	 * Example: 3725 seconds gives 3725 / 3600 = 1 hour, 3725 % 3600 / 60 = 2 minutes and 3725 % 60
	 * = 5 seconds, so "01:02:05". Hours are not capped, so 90000 gives "25:00:00".
	 */
	public static String getTimeFromSeconds(int seconds) {
		return String.format("%02d:%02d:%02d", 
				seconds / ONE_HOUR_IN_SECONDS, 
				seconds % ONE_HOUR_IN_SECONDS / 60, 
				seconds % 60);
	}

	@Override
	public String toString() {
		return "FetalMovement [_id=" + _id + ", _startedAt=" + _startedAt + ", _duration=" + _duration + ", _times="
				+ _times + ", _quit=" + _quit + "]";
	}

}
