/*
 * Converts a due date into remaining days, elapsed pregnancy days and week numbers, assuming a
 * 280-day term. Day counts come from millisecond differences divided by DateUtils.DAY_IN_MILLS.
 */
package com.ralnetra.haoyun.util;

import android.util.Log;

import java.util.Date;

public class PregnancyUtils {
    public static final int PREGNANCY_DAYS = 280;

    private static final String TAG = PregnancyUtils.class.getSimpleName();

    /**
     * Returns the left pregnancy days.
     */
    public static int getLeftDays(Date dueDate) {
        long offset = dueDate.getTime() - System.currentTimeMillis();
        // Integer division truncates toward zero: 36 hours left gives 1 day, and anything within
        // one day either side of the due date gives 0.
        int leftDays = (int) (offset / DateUtils.DAY_IN_MILLS);
        Log.d(TAG, new StringBuilder().append(offset).append(" / ").append(leftDays).toString());
        return leftDays;
    }

    public static int getBabyDays(int leftDays) {
        return PREGNANCY_DAYS - leftDays;
    }

    public static int getBabyWeeks(int days) {
        if (days < 0) {
            return 0;
        }
        // Days 1 to 7 are week 1, day 8 is week 2 and day 14 is still week 2. Day 0 also counts as
        // week 1, and negative days give 0.
        return days > 0 && (days % 7) == 0 ? days / 7 : days / 7 + 1;
    }

    public static int getBabyWeekDays(int days) {
        if (days < 0) {
            return 0;
        }
        // This gives the day within the week as 1 to 7: day 14 gives 7 and day 15 gives 1. Day 0
        // gives 0.
        return days > 0 && (days % 7) == 0 ? 7 : days % 7;
    }

    public static int getBabyWeeks(Date dueDate, Date date) {
        long offset = dueDate.getTime() - date.getTime();
        // Elapsed days as of the given date rather than now, so the week can be computed for any
        // recorded day.
        int todayDays = PREGNANCY_DAYS - (int) (offset / DateUtils.DAY_IN_MILLS);
        return getBabyWeeks(todayDays);
    }
}
