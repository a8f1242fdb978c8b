/*
 * Form for submitting a question to experts under a chosen category. onCreate reads whether the
 * screen was opened for a result and builds the category selector from the app-wide category
 * cache, a network fetch, or a built-in list. accountSubmitQa checks the title, content and
 * category, then runs AccountSubmitTask, which fills mAccountQuestion. onFeedBack(boolean) then
 * opens the expert list or returns the new question to the caller, and the category fetch reports
 * through onFeedBack(HashMap).
 */
package com.ralnetra.haoyun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.haoyun.haowen.adapter.AccountSpinnerAdapter;
import com.ralnetra.haoyun.haowen.adapter.AccountSpinnerAdapter.AccountCategoryItem;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;
import com.ralnetra.haoyun.haowen.tasks.AccountCategoryTask;
import com.ralnetra.haoyun.haowen.tasks.AccountSubmitTask;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.widget.AccountSelectorView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountSubmitQuestionActivity extends AbstractActivity implements AccountTaskFeedBack {

	private AccountSubmitTask mTask;
	
	private String title;
	private String contentString;
	/**
	 * Filled by AccountSubmitTask and read in onFeedBack to return the new question.
	 */
	private AccountQuestion mAccountQuestion;
	/**
	 * True when the caller wants the question sent back as a result instead of opening the list.
	 */
	private boolean isNeedFinish = false;
	
	public static final int DIALOG_ACCOUNT_CATEGORY = 3;

	/**
	 * Built on the first showDialog call by onCreateDialog.
	 */
	protected Dialog mCategoryDialog;
	
	//  选择框相关的参数
	private AccountSelectorView mCategoryView;
	private AccountSpinnerAdapter mAdapter;
	/**
	 * App-wide category cache, name to id.
	 */
	private HashMap<String , String> mCacheHashMap;
	/**
	 * This screen's name-to-id map, used to turn the chosen name into categoryString.
	 */
	private HashMap<String , String> mHashMap;
	private ListView mCategoryListView;
	/**
	 * Category id sent with the question.
	 */
	private String categoryString;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent!=null) {
        	isNeedFinish = intent.getBooleanExtra("com.ralnetra.haoyun.AccountsExpertQAActivity.needfinished", false);
        }
        initCategoryView();
    }
	
	@Override
	protected int getContentViewResourceId() {
		return R.layout.account_submit_question;
	}
	
	public void accountSubmitQa(View v) {
		if (checkParams()) {
			if (mTask != null) {
				mTask.cancel(true);
			}
			// Hidden again in onFeedBack.
			showLoading();
			mAccountQuestion = new AccountQuestion();
			mTask = new AccountSubmitTask(this, title, contentString, categoryString, mAccountQuestion);
			mTask.execute();
		} else {
			// A title of 1 to 3 characters gets the title tip; every other failure, such as empty
			// fields or no category, gets the general tip.
			if (title.length() < 4 && title.length() > 0) {
				Toast.makeText(this, getString(R.string.str_account_expert_submit_title_tip), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.str_account_expert_submit_tip), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private boolean checkParams() {
		title = ((EditText) findViewById(R.id.account_expert_submit_field_title))
				.getText().toString().trim();
		contentString = ((EditText) findViewById(R.id.account_expert_submit_field_content))
				.getText().toString().trim();
		// The adapter's current name must map to a non-empty id in mHashMap, or the check fails.
		String catNameString = mAdapter.getCurrentName();
		if (!StringUtils.isNullOrEmpty(catNameString) && mHashMap != null) {
			categoryString = mHashMap.get(catNameString);
			if (StringUtils.isNullOrEmpty(categoryString)) {
				return false;
			}
		} else {
			return false;
		}
		// The trimmed title needs at least 4 characters and the content at least 1: "abc" fails,
		// "abcd" passes.
		if (title.length() == 0 || title.length() < 4 || contentString.length() == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onFeedBack(boolean status) {
		hideLoading();
		if (status) {
			// Opened normally: show the expert list. Opened for a result: return the title,
			// content and id with RESULT_OK.
			if (!isNeedFinish) {
				Intent intent = new Intent(this, AccountsExpertQAActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, AccountsExpertQAActivity.class);
				intent.putExtra("title", mAccountQuestion.getmQuestionTitle());
				intent.putExtra("content", mAccountQuestion.getQuestionContent());
				intent.putExtra("qid", mAccountQuestion.getmQuestionId());
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		} else {
			String mMessageString = getString(R.string.str_account_submit_tip);
			// The task's message is shown as a toast; with none, the generic network error is
			// shown.
			if (!StringUtils.isNullOrEmpty(mTask.messageString)) {
				mMessageString = mTask.messageString;
				Toast.makeText(this, mMessageString, Toast.LENGTH_SHORT).show();
			} else {
				showErrorMessage(R.string.str_net_error);
			}
		}
	}
	
	private void initCategoryView() {
		mCategoryView = new AccountSelectorView(this);
		mCategoryListView = mCategoryView.getListView();
		
		mAdapter = new AccountSpinnerAdapter(this, R.layout.account_category_selector_item);
		mCategoryListView.setAdapter(mAdapter);
		
		mCacheHashMap = HaoyunApp.getInstance().getHaoWenCategoryHashMap();
		mHashMap = new HashMap<String, String>();
		// An empty cache triggers a fetch, and the result arrives in onFeedBack(HashMap);
		// otherwise the cache is used directly.
		if (mCacheHashMap.isEmpty()) {
			new AccountCategoryTask(this).execute();
		} else {
			updateCategory(mCacheHashMap, true);
		}
		// Picking a row updates the label, marks the row checked, closes the dialog and redraws
		// the list.
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = mAdapter.getItem(position);
				String catNameString = ((AccountCategoryItem) obj).getCategoryName();
				((TextView) findViewById(R.id.account_experts_selector_text)).setText(catNameString);
				mAdapter.setCheckedItem(
						(AccountCategoryItem) obj, view);
				hideCategoryDialog();
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Built-in fallback mapping string resource ids to category id strings; updateCategory
	 * resolves the keys with getString for display.
	 */
	public static final Map<Integer, String> _categoryMap = new HashMap<Integer, String>();
    static {
	        _categoryMap.put(R.string.str_category_61, "61"); 
	        _categoryMap.put(R.string.str_category_62, "62"); 
	        _categoryMap.put(R.string.str_category_63, "63"); 
	        _categoryMap.put(R.string.str_category_64, "64"); 
	        _categoryMap.put(R.string.str_category_65, "65"); 
	    	_categoryMap.put(R.string.str_category_66, "66"); 
	    	_categoryMap.put(R.string.str_category_67, "67");
	    	_categoryMap.put(R.string.str_category_68, "68"); 
	    	_categoryMap.put(R.string.str_category_69, "69"); 
    }
	
    @Override
	protected void onPause() {
		super.onPause();
	}
	
	
	//   关于动态分类的请求数据的接口回调
	@Override
	public void onFeedBack(HashMap<String, String> hashMap) {
		// A null or empty result makes updateCategory fall back to the built-in list.
		hideLoading();
		updateCategory(hashMap, false);
	}
	
	/**
	 * A null or empty map means the request failed and built-ins are used. A fresh result replaces
	 * the app-wide cache. A cached map is only copied locally.
	 */
	private void updateCategory(HashMap<String, String> hashMap, boolean isCache) {
		if (hashMap == null || hashMap.isEmpty()) {
			mAdapter.clear();
			mHashMap.clear();
			for (Iterator<Map.Entry<Integer, String>> iter = _categoryMap
					.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Integer, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				// The localized name is the key, so checkParams looks it up by displayed name.
				mHashMap.put(getString((Integer) key), (String) val);
				mAdapter.add(getString((Integer) key));
			} 
		}else if (!isCache) {
			// The app cache is cleared before refilling so categories missing from the new result
			// do not linger.
			HaoyunApp.getInstance().clearHaoWenCategoryHashMap();
			mHashMap.clear();
			mAdapter.clear();
			for (Iterator<Map.Entry<String, String>> iter = hashMap
					.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				mAdapter.add((String) key);
				mHashMap.put((String) key, (String) val);
				HaoyunApp.getInstance().addHaoWenCategory((String) key, (String) val);
			}
		} else {
			mHashMap.clear();
			mAdapter.clear();
			for (Iterator<Map.Entry<String, String>> iter = hashMap
					.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				mAdapter.add((String) key);
				mHashMap.put((String) key, (String) val);
			}
		}
		
		// Selects the first entry by default. HashMap order is unspecified, so the default category
		// can vary.
		AccountCategoryItem item = (AccountCategoryItem) mAdapter.getItem(0);
		// Every branch fills the adapter before this point, so item 0 exists.
		item.setCategoryChecked(true);
		String catNameString = item.getCategoryName();
		((TextView) findViewById(R.id.account_experts_selector_text)).setText(catNameString);
		((TextView) findViewById(R.id.account_experts_selector_text)).setText(catNameString);
		mAdapter.setCurrentItem(item);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setCategory(View v) {
		// The first call builds the dialog via onCreateDialog; later calls reuse it.
		showDialog(DIALOG_ACCOUNT_CATEGORY);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case DIALOG_ACCOUNT_CATEGORY:
			mCategoryDialog = new Dialog(this, R.style.common_dialog_style);
			mCategoryDialog.setContentView(mCategoryView);
			dialog = mCategoryDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	public void hideCategoryDialog() {
		if (mCategoryDialog != null) {
			// Closes the dialog without discarding it, so the next showDialog shows it again.
			mCategoryDialog.cancel();
		}
	}
}
