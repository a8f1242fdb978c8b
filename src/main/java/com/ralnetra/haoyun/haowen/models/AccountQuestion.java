/*
 * Extends the base question with a list type, body text, author, category, a has-new flag and an
 * answer count. The shorter constructors default the strings to "" and the counters to 0.
 * getQuestionStatus derives a display status from the flag and the count on every call. The submit
 * task fills title, content and id into an instance once the server accepts a question.
 */
package com.ralnetra.haoyun.haowen.models;

import com.ralnetra.haoyun.util.StringUtils;

public class AccountQuestion extends AccountBaseQuestion {

    /**
     * Values for mQuestionType, read and written through setQuestionType and getQuestionType;
     * nothing in this class checks them.
     */
    public static final int TYPE_EXPERT = 10;
    public static final int TYPE_MY = 11;
    public static final int TYPE_SEARCH = 12;

    /**
     * Results of getQuestionStatus; nothing else here assigns them.
     */
    public static final int STATUS_QUESTION_NEW = 0;
    public static final int STATUS_QUESTION_ANSWERED = 1;
    public static final int STATUS_QUESTION_NO_ANSWER = 2;
    public static final int STATUS_QUESTION_NOTHING = 3;

    private int mQuestionType;
    private String mQuestionContent;
    private String mQuestionUser;
    private int mQuestionHasNew = 0;
    private int mQuestionAnswerNum = 0;
    private String mQuestionCat;

    /**
     * Holds the last getQuestionStatus result; no other member reads it.
     */
    private int mQuestionStatus;

    public AccountQuestion(int mQuestionType, String mQuestionTitle,
                           int mQuestionId, String mQuestionTime) {
        super(mQuestionTitle, mQuestionId, mQuestionTime);
        this.mQuestionType = mQuestionType;
        mQuestionHasNew = 0;
        mQuestionAnswerNum = 0;
        mQuestionContent = "";
        mQuestionUser = "";
        mQuestionCat = "";
    }

    public AccountQuestion(int mQuestionType, String mQuestionTitle,
                           int mQuestionId, String mQuestionTime, String mQuestionContent,
                           String mQuestionUser) {
        super(mQuestionTitle, mQuestionId, mQuestionTime);
        this.mQuestionType = mQuestionType;
        this.mQuestionContent = mQuestionContent;
        this.mQuestionUser = mQuestionUser;
        mQuestionHasNew = 0;
        mQuestionAnswerNum = 0;
        mQuestionCat = "";
    }


    public AccountQuestion(int mQuestionType, String mQuestionTitle,
                           int mQuestionId, String mQuestionTime, String mQuestionContent,
                           String mQuestionUser, int mQuestionHasNew, int mQuestionAnswerNum) {
        super(mQuestionTitle, mQuestionId, mQuestionTime);
        this.mQuestionType = mQuestionType;
        this.mQuestionContent = mQuestionContent;
        this.mQuestionUser = mQuestionUser;
        this.mQuestionHasNew = mQuestionHasNew;
        this.mQuestionAnswerNum = mQuestionAnswerNum;
        mQuestionCat = "";
    }

    /**
     * Leaves every string null; getmQuestionCat and getQuestionContent still return "", but
     * getmQuestionUser returns null.
     */
    public AccountQuestion() {

    }

    public String getmQuestionCat() {
        return StringUtils.isNullOrEmpty(mQuestionCat) ? "" : mQuestionCat;
    }

    public void setmQuestionCat(String mQuestionCat) {
        this.mQuestionCat = mQuestionCat;
    }

    public int getmQuestionHasNew() {
        return mQuestionHasNew;
    }

    public void setmQuestionHasNew(int mQuestionNew) {
        this.mQuestionHasNew = mQuestionNew;
    }

    public int getmQuestionAnswerNum() {
        return mQuestionAnswerNum;
    }

    public void setmQuestionAnswerNum(int mQuestionAnswerNum) {
        this.mQuestionAnswerNum = mQuestionAnswerNum;
    }

    public String getmQuestionUser() {
        return mQuestionUser;
    }

    public void setmQuestionUser(String mQuestionUser) {
        this.mQuestionUser = mQuestionUser;
    }

    public void setQuestionType(int type) {
        mQuestionType = type;
    }

    public int getQuestionType() {
        return mQuestionType;
    }

    /**
     * A has-new flag of 1 wins over the count. With flag 0, an answer count of 3 gives
     * STATUS_QUESTION_ANSWERED and a count of 0 gives STATUS_QUESTION_NO_ANSWER. Any other flag,
     * such as 2 or -1, gives STATUS_QUESTION_NOTHING.
     */
    public int getQuestionStatus() {
        if (mQuestionHasNew == 1) {
            mQuestionStatus = STATUS_QUESTION_NEW;
        } else if (mQuestionHasNew == 0) {
            if (mQuestionAnswerNum > 0) {
                mQuestionStatus = STATUS_QUESTION_ANSWERED;
            } else {
                mQuestionStatus = STATUS_QUESTION_NO_ANSWER;
            }
        } else {
            mQuestionStatus = STATUS_QUESTION_NOTHING;
        }
        return mQuestionStatus;
    }


    public void setQuestionContent(String content) {
        mQuestionContent = content;
    }

    public String getQuestionContent() {
        return null == mQuestionContent ? "" : mQuestionContent;
    }

}
