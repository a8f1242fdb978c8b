/*
 * Converts between dates, epoch milliseconds and strings for five fixed patterns, and answers
 * same-day and same-month questions. Each formatting and parsing overload looks its pattern up in
 * one shared map of formatters built once when the class loads, so any format argument must be one
 * of the five pattern constants. Formatting a null date gives an empty string, and the day
 * comparisons are built on that rule. Parsing logs failures and returns null.
 */
package com.ralnetra.haoyun.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateUtils {
    public static final String ALL = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_PHOTO = "yyyy.MM.dd";
    public static final String DATE_INT = "yyyyMMdd";
    public static final String TIME = "HH:mm:ss";
    /**
     * Milliseconds in a 24-hour day, used here and by the pregnancy day counts.
     */
    public static final int DAY_IN_MILLS = 86400000;

    private static final String TAG = DateUtils.class.getSimpleName();

    private static final Map<String, SimpleDateFormat> _formatMap = new HashMap<String, SimpleDateFormat>();

    static {
        _formatMap.put(ALL, new SimpleDateFormat(ALL));
        _formatMap.put(DATE, new SimpleDateFormat(DATE));
        _formatMap.put(DATE_PHOTO, new SimpleDateFormat(DATE_PHOTO));
        _formatMap.put(DATE_INT, new SimpleDateFormat(DATE_INT));
        _formatMap.put(TIME, new SimpleDateFormat(TIME));
    }

    public static Date runTimeMachine(Date date, int days) {
        if (date != null && days != 0) {
            // This changes the caller's Date in place and returns the same object. A positive
            // count moves it back: 2 days subtracts 172800000 ms.
            date.setTime(date.getTime() - (long) DAY_IN_MILLS * days);
        }
        return date;
    }

    public static final Calendar getCalenderForTransform(long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return c;
    }

    /**
     * Transform date to yyyy-MM-dd format date
     */
    public static String transform(Date date) {
        return date == null ? "" : _formatMap.get(DATE).format(date);
    }

    public static String transform(Date date, String format) {
        // Throws NullPointerException if format is not one of the registered pattern constants.
        return date == null ? "" : _formatMap.get(format).format(date);
    }

    public static String transform(long milliseconds, String format) {
        return transform(new Date(milliseconds), format);
    }

    /**
     * Parses a yyyy-MM-dd format string into a date
     */
    public static Date transform(String string) {
        if (!StringUtils.isNullOrEmpty(string)) {
            try {
                return _formatMap.get(DATE).parse(string);
            } catch (ParseException e) {
                Log.e(TAG, "", e);
            }
        }
        return null;
    }

    public static Date transform(String string, String format) {
        if (!StringUtils.isNullOrEmpty(string)) {
            try {
                return _formatMap.get(format).parse(string);
            } catch (ParseException e) {
                Log.e(TAG, "", e);
            }
        }
        return null;
    }

    /**
     * Each entry of times is a running total of seconds since baseTime. Adding only the difference
     * from the previous entry means each string shows baseTime plus times[i]: base 10:00:00 with
     * [30, 90] gives "10:00:30", "10:01:30".
     */
    public static List<String> transform(List<Integer> times, long baseTime) {
        List<String> strTimes = new ArrayList<String>();
        if (times.isEmpty()) {
            return strTimes;
        }
        SimpleDateFormat format = _formatMap.get(TIME);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTime);
        for (int i = 0; i < times.size(); i++) {
            calendar.add(Calendar.SECOND, i == 0 ? times.get(i) : times.get(i) - times.get(i - 1));
            strTimes.add(format.format(calendar.getTime()));
        }
        return strTimes;
    }

    public static boolean isSameDate(Date date1, Date date2) {
        // Compares the yyyy-MM-dd strings, so time of day is ignored. Because null formats to "",
        // two nulls count as equal and a null never matches a real date.
        return transform(date1, DATE).equals(transform(date2, DATE));
    }

    public static boolean isToday(Date date) {
        return isSameDate(new Date(System.currentTimeMillis()), date);
    }

    public static Date getToday() {
        return new Date(System.currentTimeMillis());
    }

    public static boolean isSameMonth(Date date1, Date date2) {
        // getYear and getMonth use the default time zone, and the year is compared as well, so the
        // same month in different years does not match.
        return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth();
    }

    public static boolean isInThisMonth(Date date) {
        return isSameMonth(getToday(), date);
    }
}
