/*
 * Holds one answer record: a type flag, a time string, the answer text, the answer id, the author
 * and the id of the question it answers. Fields are set through the full constructor or through
 * setters after the empty one, and getters return them unchanged, so strings never set stay null.
 */
package com.ralnetra.haoyun.haowen.models;

public class AccountAnswer {
    /**
     * Intended values for mAnswerType; the constructor and setter accept any int, so callers must
     * keep to these two.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EXPERT = 1;

    private int mAnswerType;
    private String mAnswerTime;

    private String mAnswerContent;

    private int mAnswerId;

    private String mAnswerUser;
    private int mQuestionId;

    /**
     * Arguments are stored as given with no null check; note the answer id comes before the user
     * and the question id comes last.
     */
    public AccountAnswer(int mAnswerType, String mAnswerTime,
                         String mAnswerContent, int mAnswerId, String mAnswerUser, int questionId) {
        this.mAnswerType = mAnswerType;
        this.mAnswerTime = mAnswerTime;
        this.mAnswerContent = mAnswerContent;
        this.mAnswerId = mAnswerId;
        this.mAnswerUser = mAnswerUser;
        this.mQuestionId = questionId;

    }

    public AccountAnswer() {

    }

    public int getmAnswerType() {
        return mAnswerType;
    }

    public void setmAnswerType(int mAnswerType) {
        this.mAnswerType = mAnswerType;
    }

    public String getmAnswerTime() {
        return mAnswerTime;
    }

    public void setmAnswerTime(String mAnswerTime) {
        this.mAnswerTime = mAnswerTime;
    }

    public String getmAnswerContent() {
        return mAnswerContent;
    }

    public void setmAnswerContent(String mAnswerContent) {
        this.mAnswerContent = mAnswerContent;
    }

    public int getmAnswerId() {
        return mAnswerId;
    }

    public void setmAnswerId(int mAnswerId) {
        this.mAnswerId = mAnswerId;
    }

    public String getmAnswerUser() {
        return mAnswerUser;
    }

    public void setmAnswerUser(String mAnswerUser) {
        this.mAnswerUser = mAnswerUser;
    }

    public int getmQuestionId() {
        return mQuestionId;
    }

    public void setmQuestionId(int mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

}
