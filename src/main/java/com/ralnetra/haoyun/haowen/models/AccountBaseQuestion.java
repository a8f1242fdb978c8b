/*
 * Holds the fields shared by question records: a title, a numeric id and a time string in epoch
 * seconds. The title and time getters return "" in place of null, and getmQuestionTimeFormat turns
 * the seconds into a readable local date through the static generateTimeString.
 */
package com.ralnetra.haoyun.haowen.models;

import com.ralnetra.haoyun.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AccountBaseQuestion {
    private String mQuestionTitle;
    private int mQuestionId;
    private String mQuestionTime;

    public AccountBaseQuestion(String mQuestionTitle, int mQuestionId, String mQuestionTime) {
        this.mQuestionTitle = mQuestionTitle;
        this.mQuestionId = mQuestionId;
        this.mQuestionTime = mQuestionTime;
    }

    public AccountBaseQuestion() {

    }

    public String getmQuestionTitle() {
        return null == mQuestionTitle ? "" : mQuestionTitle;
    }

    public void setmQuestionTitle(String mQuestionTitle) {
        this.mQuestionTitle = mQuestionTitle;
    }

    public int getmQuestionId() {
        return mQuestionId;
    }

    public void setmQuestionId(int mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    public String getmQuestionTime() {
        return null == mQuestionTime ? "" : mQuestionTime;
    }

    /**
     * Returns "" for a null or empty time and also when parsing fails; for example "abc" makes
     * parseLong throw, and the catch here absorbs it.
     */
    public String getmQuestionTimeFormat() {
        try {
            return StringUtils.isNullOrEmpty(mQuestionTime) ? "" : generateTimeString(mQuestionTime);
        }catch (Exception e){
            return "";
        }
    }

    public void setmQuestionTime(String mQuestionTime) {
        this.mQuestionTime = mQuestionTime;
    }

    // time is given in seconds since the epoch
    public static String generateTimeString(String time) {
        // Seconds become milliseconds: "90" gives 90000 ms, which formats as 1970-01-01 00:01 in
        // UTC, shifted by the device's default time zone.
        final long timeMillis = Long.parseLong(time)*1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        Date date = calendar.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
