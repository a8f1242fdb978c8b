/*
 * Callback the account tasks use to hand back either a success flag or a string map.
 */
package com.ralnetra.haoyun.haowen.models;

import java.util.HashMap;

public interface AccountTaskFeedBack {
    public void onFeedBack(boolean success);
    public void onFeedBack(HashMap<String, String> data);
}
