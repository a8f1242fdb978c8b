/*
 * Submits a new question with a title, content and category id off the main thread. When the
 * server accepts it, the given AccountQuestion is filled with the title, content and returned id
 * before the boolean onFeedBack fires, so the caller can read that question in the callback.
 */
package com.ralnetra.haoyun.haowen.tasks;

import android.os.AsyncTask;

import com.ralnetra.haoyun.haowen.httputil.HttpRequestUtils;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;

import org.json.JSONObject;

public class AccountSubmitTask extends AsyncTask<Void, Void, Boolean> {
    private AccountTaskFeedBack mContexTaskFeedBack;
    private AccountQuestion mAccountQuestion;
    private String mTitle;
    private String mContent;
    private String mCategoryId;
    public String messageString;

    public AccountSubmitTask(AccountTaskFeedBack context, String title, String content, String categoryId, AccountQuestion question) {
        this.mTitle = title;
        this.mContent = content;
        this.mCategoryId = categoryId;
        this.mContexTaskFeedBack = context;
        this.mAccountQuestion = question;
        messageString = "";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONObject jsonObject = null;
        jsonObject = HttpRequestUtils.getAccountSubmitResponse(mTitle, mContent, mCategoryId);
        if (null == jsonObject) return false;
        // an "error" entry means the submission failed
        try {
            // getString throws when there is no "error" key, and the empty catch lets control fall
            // through to the id check. Any "error" value fails the submission: {"error":"x"}
            // stores "x" and returns false.
            messageString = jsonObject.getString("error");
            return false;
        } catch (Exception e) {}
            try {
                // For example, {"qid":42} sets id 42 and returns true; a response with neither key
                // fails here.
                int mQuestionId = jsonObject.getInt("qid");
                mAccountQuestion.setQuestionContent(mContent);
                mAccountQuestion.setmQuestionTitle(mTitle);
                mAccountQuestion.setmQuestionId(mQuestionId);
                return true;
            } catch (Exception e) {
                return false;
            }
    }

    @Override
    public void onPostExecute(Boolean result) {
        mContexTaskFeedBack.onFeedBack(result);
    }
}
