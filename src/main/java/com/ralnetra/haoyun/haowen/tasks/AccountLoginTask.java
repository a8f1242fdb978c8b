/*
 * Logs in off the main thread with the given user name and password. On success the name, password
 * and returned token go into AccountCache, and the caller gets true or false through the boolean
 * onFeedBack.
 */
package com.ralnetra.haoyun.haowen.tasks;

import android.os.AsyncTask;

import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.haowen.httputil.HttpRequestUtils;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;

import org.json.JSONObject;

/**
 * 登陆任务
 */
public class AccountLoginTask extends AsyncTask<Void, Void, Boolean> {
    private AccountTaskFeedBack mContexTaskFeedBack;
    private String userString, pasString;
    /**
     * Holds the server's message only when it reports a nonzero error; it stays "" for a missing
     * response or a parse failure, so read it after the callback.
     */
    public String messageString;

    public AccountLoginTask(AccountTaskFeedBack context, String userString, String pasString) {
        this.mContexTaskFeedBack = context;
        this.userString = userString;
        this.pasString = pasString;
        messageString = "";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONObject jsonObject = null;
        jsonObject = HttpRequestUtils.getAccountLoginResponse(userString, pasString);
        try {
            if (null == jsonObject) return false;
            final int errorCode = jsonObject.getInt("error");
            if (errorCode != 0) {
                messageString = jsonObject.getString("message");
                return false;
            }
            JSONObject mJsonObject = jsonObject.getJSONObject("data");
            String mToken = mJsonObject.getString("token");
            // The cache is written only after the token has been read, so a failed login leaves
            // earlier cached values in place.
            AccountCache.setAccountUser(userString);
            AccountCache.setAccountPass(pasString);
            AccountCache.setAccountToken(mToken);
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
