/*
 * Fetches the question categories off the main thread and passes the caller a map from category
 * name to category id, or null on any failure.
 */
package com.ralnetra.haoyun.haowen.tasks;

import android.os.AsyncTask;

import com.ralnetra.haoyun.haowen.httputil.HttpRequestUtils;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountCategoryTask extends AsyncTask<Void, Void, HashMap<String,String>>{
    private AccountTaskFeedBack mContexTaskFeedBack;
    public AccountCategoryTask(AccountTaskFeedBack context){
        mContexTaskFeedBack=context;
    }
    @Override
    protected HashMap<String,String> doInBackground(Void... arg0) {
        JSONObject jsonObject=HttpRequestUtils.getCategoryResponse();
        if(null==jsonObject)return null;
        try{
            final int responseCode=jsonObject.getInt("code");
            // A missing response, a nonzero code or any parse error all end as null, so the
            // callback must handle null.
            if(0!=responseCode)return null;
            HashMap<String,String>mHashMap=new HashMap<String,String>();
            JSONArray mJsonArray=jsonObject.getJSONArray("data");
            for(int i=0;i<mJsonArray.length();i++){
                JSONObject mJsonObject=(JSONObject) mJsonArray.opt(i);
                String mValueString=mJsonObject.getString("category_id");
                String mKeyString=mJsonObject.getString("category_name");
                // Keyed by name, so two categories with the same name keep only the later id.
                mHashMap.put(mKeyString,mValueString);
            }
            return mHashMap;
        }catch(Exception e){
            return null;
        }
    }
    @Override
    public void onPostExecute(HashMap<String,String> result) {
        // Runs on the main thread; the map, or null, goes straight to the map overload of
        // onFeedBack.
        mContexTaskFeedBack.onFeedBack(result);
    }
}
