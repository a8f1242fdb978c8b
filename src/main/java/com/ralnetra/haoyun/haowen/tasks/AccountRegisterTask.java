/*
 * Registers an account off the main thread, sending the user name, password, email, a section
 * number and a date array in one request. The response is read the same way as for login: a
 * nonzero error stores the server message and gives false. On success the name, password and token
 * are cached in AccountCache. The caller gets the outcome through the boolean onFeedBack.
 */
package com.ralnetra.haoyun.haowen.tasks;

import android.os.AsyncTask;

import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.haowen.httputil.HttpRequestUtils;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;

import org.json.JSONObject;

/**
 * 注册账户
 * 注册成功，用户信息自动缓存
 */
public class AccountRegisterTask extends AsyncTask<Void, Void, Boolean> {
    private AccountTaskFeedBack mContexTaskFeedBack;
    private String userString, pasString, emailString;
    private int mSection;
    private int[] mDate;

    public String messageString;

    public AccountRegisterTask(AccountTaskFeedBack context, String userString, String pasString, String emailString, int mSection, int[] mDate) {
        this.mContexTaskFeedBack = context;
        this.userString = userString;
        this.pasString = pasString;
        this.emailString = emailString;
        this.mSection = mSection;
        // Only the array reference is kept, so any change the caller makes to it before the
        // request runs is sent.
        this.mDate = mDate;
        messageString = "";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONObject jsonObject = null;
        jsonObject = HttpRequestUtils.getAccountRegisterResponse(userString, pasString, emailString, mSection, mDate);
        try {
            if (null == jsonObject) return false;
            final int errorCode = jsonObject.getInt("error");
            if (errorCode != 0) {
                messageString = jsonObject.getString("message");
                return false;
            }
            JSONObject mJsonObject = jsonObject.getJSONObject("data");
            String mToken = mJsonObject.getString("token");
            AccountCache.setAccountUser(userString);
            AccountCache.setAccountPass(pasString);
            AccountCache.setAccountToken(mToken);
            return true;
        } catch (Exception e) {
            // Missing "error", "data" or "token" fields land here and give false, with
            // messageString still "".
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        mContexTaskFeedBack.onFeedBack(result);
    }
}
