/*
 * Shows a two-tab screen of questions: expert questions, which can be filtered by category and
 * searched by keyword, and the logged-in user's own questions. On creation both lists are filled
 * from the local database, then the expert list is fetched from the network; the user's list is
 * fetched from the network the first time its tab is opened. Every fetch runs through GetDataTask,
 * which reads the shared offset, keyword and category fields in the background. Back on the main
 * thread it merges results into the backing lists, stores them in the database and shows or hides
 * each list's load-more footer. Offsets are reset to 0 before a refresh, search or category
 * change, and set to the adapter's row count before a load-more.
 */
package com.ralnetra.haoyun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ralnetra.haoyun.ThreadDispatcher.BackgroundWork;
import com.ralnetra.haoyun.ThreadDispatcher.MainThreadWork;
import com.ralnetra.haoyun.db.AccountQuestionDBHelper;
import com.ralnetra.haoyun.haowen.adapter.AccountSpinnerAdapter;
import com.ralnetra.haoyun.haowen.adapter.AccountSpinnerAdapter.AccountCategoryItem;
import com.ralnetra.haoyun.haowen.adapter.ExpertsQuestionAdapter;
import com.ralnetra.haoyun.haowen.adapter.MyQuestionAdapter;
import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.haowen.httputil.HttpJsonPraser;
import com.ralnetra.haoyun.haowen.models.AccountBaseQuestion;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;
import com.ralnetra.haoyun.haowen.tasks.AccountCategoryTask;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.widget.AccountSelectorView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AccountsExpertQAActivity extends AbstractTabActivity implements AccountTaskFeedBack {
	/**
	 * Extra put on the intent that opens the submit-question screen.
	 */
	public static final String NEED_FINISH = "com.ralnetra.haoyun.AccountsExpertQAActivity.needfinished";
	/**
	 * Category code sent when no usable code is chosen; the "all" entry is never put in mHashMap,
	 * so choosing it also ends here.
	 */
	private static final String DEFAULT_CATEGORY = "0";

	// 添加提问按钮
	public static final int ASK_FOR_SUBMIT_QUESTION = 10;

	// Experts Question List View.
	private ListView mExpertListView;
	/**
	 * The expert ListView shows either the browse list or the search list, depending on which list
	 * the adapter currently set on it was built over.
	 */
	private ExpertsQuestionAdapter mExpertsQuestionAdapter;
	private List<AccountQuestion> mExpertsQuestionsList;
	private List<AccountQuestion> mSearchQuestionsList;

	// MY Question List View
	private ListView mMyListView;
	private MyQuestionAdapter mMyQuestionAdapter;
	private List<AccountQuestion> mMyQuestionsList;
	/**
	 * Most recently created task; a category change cancels the running load through this
	 * reference.
	 */
	private GetDataTask mTask;
	private AccountQuestionDBHelper dbHelper = new AccountQuestionDBHelper(this);
	private boolean isLoadingData = false;
	private int expertsPageIndex = 1;
	/**
	 * Offsets sent to the server: 0 for a refresh, or the number of rows already shown when
	 * loading more.
	 */
	private int expertsOffset = 0;
	private int myPageIndex = 1;
	private int myOffset = 0;
	private int searchOffset = 0;
	/**
	 * Set from each task's result; true means the server reported the end, so the footer is
	 * removed.
	 */
	private boolean isExpertsListEnd = false;
	private boolean isMyListEnd = false;
	/**
	 * False while the list still shows database rows, so the next network page replaces those rows
	 * instead of being appended.
	 */
	private boolean isExpertsFromNet = true;
	private boolean isMyFromNet = true;
	/**
	 * Limits the automatic network fetch of the user's list to the first time its tab is opened.
	 */
	private boolean isMyNetLoaded = false;
	private View footView;
	private View myFootView;
	private EditText mEditText;
	/**
	 * Non-empty only in search mode; a search task that finishes after the keyword is cleared
	 * changes nothing in the list.
	 */
	private String keyword;
	/**
	 * Category code sent with expert and search requests, but not with the user's own questions.
	 */
	private String category;

	// Google Ads.
	private AdView adView;
	private TabHost mTabHost;
	public static final String TAB_EXPERT = "tabExpert";
	public static final String TAB_MY = "tabMy";
	private RadioGroup mGroup;
	private LinearLayout mExpertLinearLayout;
	private LinearLayout mMyLinearLayout;

	// For category selector.
	private AccountSelectorView mCategoryView;
	/**
	 * Application-wide name-to-code map; an empty map means categories were never fetched.
	 */
	private HashMap<String, String> mCacheHashMap;
	private AccountSpinnerAdapter mAdapter;
	private ListView mCategoryListView;
	/**
	 * Maps the name shown in the selector to its category code.
	 */
	private HashMap<String, String> mHashMap;
	protected Dialog mCategoryDialog;
	public static final int DIALOG_ACCOUNT_CATEGORY = 3;
	// 新回复问题数字标签
	private TextView mQuestionHasNewNumsTextView;

	@Override
	protected int getContentViewResourceId() {
		return R.layout.account_experts;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ASK_FOR_SUBMIT_QUESTION:{
			// Any missing qid, title or content drops the result, and the list is left unchanged.
			if (resultCode == RESULT_OK && data!=null) {
				int qId = data.getIntExtra("qid", -1);
				String titleString = data.getStringExtra("title");
				String contentString = data.getStringExtra("content");

				if (qId == -1 || StringUtils.isNullOrEmpty(titleString)
						|| StringUtils.isNullOrEmpty(contentString)) {
					return;
				}

				// Time in whole seconds; for example, 1500000000999 ms becomes "1500000000".
				String timeString = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
				AccountQuestion accountQuestion = new AccountQuestion(AccountQuestion.TYPE_MY, titleString, qId, timeString);
				// Inserted at index 0 so the new question shows first; it is added only in memory,
				// not written to the database.
				mMyQuestionsList.add(0, accountQuestion);
				mMyQuestionAdapter.notifyDataSetChanged();
			}
			
		
			break;
		}
		default:
			break;

		}
	}

	/**
	 * 添加提问按钮
	 * 
	 * @param v
	 */
	public void accountQa(View v) {
		tracker.trackEvent("ExpertsQandA", "Quiz", "", 1);
		// A non-empty account user counts as logged in; otherwise the login screen is started
		// without a result, so nothing is added on return.
		String userString = AccountCache.getAccountUser();
		if (!StringUtils.isNullOrEmpty(userString)) {
			Intent intent = new Intent(this, AccountSubmitQuestionActivity.class);
			intent.putExtra(NEED_FINISH, true);
			startActivityForResult(intent, ASK_FOR_SUBMIT_QUESTION);
		}else{
			Intent intent = new Intent(this,AccountsLoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: the tab setup and the loads below use the lists, adapters and footers it
		// creates.
		initView();

		// First load Tab data.
		initTabView();
		// Database rows give immediate content and clear the FromNet flags, so the network result
		// that follows replaces them rather than being appended.
		loadDataFromDb(AccountQuestion.TYPE_EXPERT);
		loadDataFromDb(AccountQuestion.TYPE_MY);
		loadDataFromNet(AccountQuestion.TYPE_EXPERT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Index 1 is the user's tab, the second tab added. There a full refresh runs; otherwise
		// only the new-answer badge is updated.
		int currentTab = mTabHost.getCurrentTab();
		if(currentTab == 1){
			onRereshButtonClick(null);
		}else{
			loadNewAnswerCount();
		}
	}

	/**
	 * Init tab data view.
	 */
	private void initView() {
		// Get ListView.
		mExpertListView = (ListView) findViewById(R.id.account_experts_list);
		mMyListView = (ListView) findViewById(R.id.account_my_list);
		mQuestionHasNewNumsTextView = (TextView)findViewById(R.id.new_nums);


		LayoutInflater inflater = getLayoutInflater();

		// Footers are added before setAdapter because older ListView versions reject footers added
		// afterwards. The user's footer is removed again once the adapter is set.
		footView = inflater.inflate(R.layout.account_question_load_more, null);
		myFootView = inflater.inflate(R.layout.account_question_my_load_more, null);
		mMyListView.addFooterView(myFootView);
		mExpertListView.addFooterView(footView);

		mExpertsQuestionsList = new ArrayList<AccountQuestion>();
		mSearchQuestionsList = new ArrayList<AccountQuestion>();
		mExpertsQuestionAdapter = new ExpertsQuestionAdapter(this, mExpertsQuestionsList);
		mMyQuestionsList = new ArrayList<AccountQuestion>();
		mMyQuestionAdapter = new MyQuestionAdapter(this, mMyQuestionsList);
		mExpertListView.setAdapter(mExpertsQuestionAdapter);
		mMyListView.setAdapter(mMyQuestionAdapter);
		mMyListView.removeFooterView(myFootView);
		// Shown in place of the user's list while it has no rows.
		mMyListView.setEmptyView(findViewById(R.id.empty_my_listview));

		mExpertListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a question, so question i sits at position i + 1; tapping
				// position 3 opens adapter item 2.
				if (position == 0 || view.equals(footView)) {
					return;
				}
				Intent intent = new Intent(AccountsExpertQAActivity.this, AccountQADetailActivity.class);

				intent.putExtra("type", AccountQADetailActivity.TYPE_EXPERTS);
				intent.putExtra("id", ((AccountBaseQuestion) mExpertsQuestionAdapter.getItem(position - 1)).getmQuestionId());
				startActivity(intent);
				tracker.trackEvent("ExpertsQandA", "Questiondetails", "", 1);
			}
		});

		mMyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The load-more footer is skipped.
				if (view.equals(myFootView)) {
					return;
				}
				Intent intent = new Intent(AccountsExpertQAActivity.this, AccountQADetailActivity.class);
				intent.putExtra("type", AccountQADetailActivity.TYPE_MY);
				// The user's list has no leading row, so its position maps straight to the adapter
				// index.
				intent.putExtra("id", ((AccountBaseQuestion) mMyQuestionAdapter.getItem(position)).getmQuestionId());
				startActivity(intent);
				tracker.trackEvent("ExpertsQandA", "Questiondetails", "", 1);
			}
		});

		// The search field is looked up inside the expert list's own view tree.
		mEditText = (EditText) mExpertListView.findViewById(R.id.account_search_keyword);
		mEditText.setFocusable(true);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field hides the keyboard and goes back to the browse list, which
				// reloads from offset 0.
				if (s.length() == 0) {
					displayInputMethod(false, mEditText);
					backToList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Send or Enter starts a search; returning false lets the editor go on with
				// its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					doSearch(v);
				}
				return false;
			}
		});
		
		initCategoryView();
	}

	private void initCategoryView() {
		mCategoryView = new AccountSelectorView(this);
		mCategoryListView = mCategoryView.getListView();
		mAdapter = new AccountSpinnerAdapter(this, R.layout.account_category_selector_item);
		mCategoryListView.setAdapter(mAdapter);

		mCacheHashMap = HaoyunApp.getInstance().getHaoWenCategoryHashMap();
		mHashMap = new HashMap<String, String>();
		// With nothing cached, categories are fetched in the background and arrive through
		// onFeedBack(HashMap); otherwise the cache fills the selector at once.
		if (mCacheHashMap.isEmpty()) {
			new AccountCategoryTask(this).execute();
		} else {
			updateCategory(mCacheHashMap, true);
		}

		mCategoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				AccountCategoryItem object = (AccountCategoryItem) mAdapter.getItem(position);
				String catNameString = object.getCategoryName();
				String cat = mHashMap.get(catNameString);
				// An empty name shows the default prompt text instead.
				catNameString = StringUtils.isNullOrEmpty(catNameString) ? getString(R.string.str_category_select)
						: catNameString;

				((TextView) findViewById(R.id.account_experts_selector_text)).setText(catNameString);
				category = (object == null || StringUtils.isNullOrEmpty(cat)) ? DEFAULT_CATEGORY : cat;

				// The tapped row is marked as the checked item, which later drives
				// checkCurrentCategory through getCurrentName.
				mAdapter.setCheckedItem(object, arg1);
				hideCategoryDialog();
				mAdapter.notifyDataSetChanged();

				// A new category makes old offsets and rows invalid, so a running load is
				// cancelled, and both lists and both offsets are reset before the reload.
				if (isLoadingData) {
					mTask.cancel(true);
					isLoadingData = false;
				}
				mExpertsQuestionsList.clear();
				mSearchQuestionsList.clear();
				searchOffset = 0;
				expertsOffset = 0;
				mExpertsQuestionAdapter.notifyDataSetChanged();
				
				EditText editText = (EditText) mExpertListView.findViewById(R.id.account_search_keyword);
				String contentString = editText.getText().toString().trim();
				// An empty search field reloads the browse list in the new category; otherwise the
				// current keyword is searched again. Both use a fresh adapter and needRefresh
				// true, so the results replace the old rows.
				if (contentString.trim().length() == 0) {
					mExpertsQuestionAdapter = new ExpertsQuestionAdapter(AccountsExpertQAActivity.this, mExpertsQuestionsList);
					mExpertsQuestionAdapter.setCurrentType(ExpertsQuestionAdapter.TYPE_EXPERTS);
					mExpertListView.setAdapter(mExpertsQuestionAdapter);
					
					mTask = new GetDataTask(AccountQuestion.TYPE_EXPERT, true, true);
					mTask.execute();

				} else {
					keyword = contentString;
					mExpertsQuestionAdapter = new ExpertsQuestionAdapter(AccountsExpertQAActivity.this, mSearchQuestionsList);
					mExpertsQuestionAdapter.setCurrentType(ExpertsQuestionAdapter.TYPE_SEARCH);
					mExpertListView.setAdapter(mExpertsQuestionAdapter);
					mTask = new GetDataTask(AccountQuestion.TYPE_SEARCH, true, true);
					mTask.execute();
				}
			}
		});
	}
	

	/**
	 * Fills the selector from one of three sources. A null map means the built-in map, whose keys
	 * are string resource ids. A fresh server map also rewrites the app-wide cache. A cached map
	 * only rebuilds the selector. Each branch first adds the checked "all" entry, which has no
	 * code in mHashMap.
	 */
	private void updateCategory(HashMap<String, String> hashMap, boolean isCache) {
		if (hashMap == null) {
			mAdapter.clear();
			mHashMap.clear();
			// Keys are string resource ids turned into display names with getString; values are
			// category codes.
			Map<Integer, String> categoryMap = AccountSubmitQuestionActivity._categoryMap;
			Iterator<Entry<Integer, String>> iter = categoryMap.entrySet().iterator();
			mAdapter.add(getString(R.string.str_category_all), true);
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				mHashMap.put(getString((Integer) key), (String) val);
				mAdapter.add(getString((Integer) key));
			}
		} else {
			if (!isCache) {
				// The cache is cleared before refilling so that names missing from the new map do
				// not stay behind.
				HaoyunApp.getInstance().clearHaoWenCategoryHashMap();
				mHashMap.clear();
				mAdapter.clear();
				mAdapter.add(getString(R.string.str_category_all), true);
				Iterator<Entry<String, String>> iter = hashMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					mAdapter.add((String) key);
					mHashMap.put((String) key, (String) val);
					// 缓存
					HaoyunApp.getInstance().addHaoWenCategory((String) key, (String) val);
				}
			} else {
				mHashMap.clear();
				mAdapter.clear();
				mAdapter.add(getString(R.string.str_category_all), true);
				Iterator<Entry<String, String>> iter = hashMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					mAdapter.add((String) key);
					mHashMap.put((String) key, (String) val);
				}
			}

		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Init Tab view.
	 */
	private void initTabView() {
		mTabHost = getTabHost();
		mGroup = (RadioGroup) findViewById(R.id.account_menu_tab);
		mExpertLinearLayout = (LinearLayout) findViewById(R.id.account_experts_list_content);
		mMyLinearLayout = (LinearLayout) findViewById(R.id.account_my_list_content);

		// Tag order fixes index 0 as experts and 1 as the user's questions, which onResume and
		// onRereshButtonClick depend on.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_EXPERT).setIndicator(TAB_EXPERT).setContent(R.id.account_experts_list_content));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(TAB_MY).setContent(R.id.account_my_list_content));

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.account_menu_experts:
					tracker.trackEvent("ExpertsQandA", "Classic", "", 1);
					mTabHost.setCurrentTabByTag(TAB_EXPERT);
					switchListView(mExpertLinearLayout);
					break;
				case R.id.account_menu_my:
					tracker.trackEvent("ExpertsQandA", "Myquestions", "", 1);

					// Without a login the experts button is checked again, which re-enters this
					// listener in the experts case, and the login screen opens.
					if (StringUtils.isNullOrEmpty(AccountCache.getAccountUser())) {
						((RadioButton) mGroup.findViewById(R.id.account_menu_experts)).setChecked(true);
						Intent intent = new Intent(AccountsExpertQAActivity.this, AccountsLoginActivity.class);
						startActivity(intent);
					} else {
						mTabHost.setCurrentTabByTag(TAB_MY);
						switchListView(mMyLinearLayout);
						if (!isMyNetLoaded) {
							isMyNetLoaded = true;
							loadDataFromNet(AccountQuestion.TYPE_MY);
						}
					}
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Enable the my-questions tab only when a user is logged in.
	 */
	private void checkTabMenu() {
		RadioButton mMyRadioButton = (RadioButton) mGroup.findViewById(R.id.account_menu_my);
		mMyRadioButton.setEnabled(!StringUtils.isNullOrEmpty(AccountCache.getAccountUser()));

	}

	/**
	 * switch list view.
	 * 
	 * @param view
	 */
	private void switchListView(View view) {
		mExpertLinearLayout.setVisibility(mExpertLinearLayout.equals(view) ? View.VISIBLE : View.GONE);
		mMyLinearLayout.setVisibility(mMyLinearLayout.equals(view) ? View.VISIBLE : View.GONE);
	}

	public void loadExpertsMore(View view) {
		// Requesting focus on the clicked footer moves focus away from the previously focused
		// view; touch focus is then turned off again so later taps act as plain clicks.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setFocusableInTouchMode(false);
		
		// The adapter's type tells whether the footer pages the browse list or the search results.
		if(mExpertsQuestionAdapter.getCurrentType() == ExpertsQuestionAdapter.TYPE_EXPERTS){
			loadMore(view, AccountQuestion.TYPE_EXPERT);
		}else{
			loadMore(view, AccountQuestion.TYPE_SEARCH);
		}
	}

	public void loadMyQuestionMore(View view) {
		loadMore(view, AccountQuestion.TYPE_MY);
	}

	/**
	 * button click event.
	 * 
	 * @param view
	 */
	private void loadMore(View view, int questionType) {
		TextView mLoadMore = (TextView) view.findViewById(R.id.load_more_text);
		if (mLoadMore == null) {
			return;
		}
		// The footer text works as a busy flag: a tap while it reads the loading string is
		// ignored, and onPostExecute or onCancelled sets it back.
		if (mLoadMore.getText().toString().equals(getString(R.string.str_account_load_more_loading))) {
			return;
		} else {
			tracker.trackEvent("ExpertsQandA", "More", "", 1);
			mLoadMore.setText(R.string.str_account_load_more_loading);
			loadData(mLoadMore, questionType);

		}
	}

	/**
	 * 直接去网络加载
	 * @param questionType
	 */
	private void loadDataFromNet(int questionType) {
		// Leaves needRefresh false; isFirst true makes an empty, not-ended response fall back to
		// database rows instead of an error.
		mTask = new GetDataTask(questionType, true);
		mTask.execute();
	}

	/**
	 * load data.
	 * 
	 * @param mLoadTextView
	 *            more button TextView.
	 * @param questionType
	 *            question type.
	 */
	private void loadData(TextView mLoadTextView, int questionType) {
		mTask = new GetDataTask(questionType, false, false);
		mTask.mLoadTextView = mLoadTextView;

		// The next page starts after the rows already shown; with 20 rows the request uses offset
		// 20. A list still showing database rows uses 0, so its first network page replaces them.
		// All three offsets are set, but the task reads only the one for its type.
		myOffset = isMyFromNet ? mMyQuestionAdapter.getCount() : 0;
		expertsOffset = isExpertsFromNet ? mExpertsQuestionAdapter.getCount() : 0;
		searchOffset = mExpertsQuestionAdapter.getCount();

		mTask.execute();
	}
	
	private void loadNewAnswerCount() {
		// Fetches the first page (offset 0) of the user's questions only to count those in the new
		// state. The rows are neither shown nor stored, and a count of 0 hides the badge.
		final List<AccountQuestion> accountQuestions = new ArrayList<AccountQuestion>();
		new ThreadDispatcher().run(new BackgroundWork() {

			@Override
			public void run() {
				HttpJsonPraser.getAccountQuestions(AccountQuestion.TYPE_MY, 0, accountQuestions, "", "");
			}
		}, new MainThreadWork() {

			@Override
			public void run() {
				int num = 0;
				for (AccountQuestion q : accountQuestions) {
					int status = q.getQuestionStatus();
					if (status == AccountQuestion.STATUS_QUESTION_NEW) {
						num++;
					}
				}
				mQuestionHasNewNumsTextView.setVisibility(num > 0 ?View.VISIBLE:View.GONE);
				mQuestionHasNewNumsTextView.setText(String.valueOf(num));
			}
		});
	}

	/**
	 * 从本地数据库加载问题列表
	 * @param questionType
	 */
	private void loadDataFromDb(int questionType) {
		// Reads up to 1000 rows from offset 0. The footer is removed because database rows are not
		// paged, and FromNet is set to false so the next network page replaces them.
		List<AccountQuestion> accountQuestions = dbHelper.getAllQuestions(questionType, 0, 1000);
		if (questionType == AccountQuestion.TYPE_EXPERT) {
			mExpertsQuestionsList.clear();
			mExpertsQuestionAdapter.addAllItems(accountQuestions);
			mExpertListView.removeFooterView(footView);
			isExpertsFromNet = false;
			mExpertsQuestionAdapter.notifyDataSetChanged();
		} else {
			mMyQuestionsList.clear();
			mMyQuestionAdapter.addAllItems(accountQuestions);
			mMyListView.removeFooterView(myFootView);
			isMyFromNet = false;
			mMyQuestionAdapter.notifyDataSetChanged();
		}
	}

	private void displayInputMethod(Boolean display, View edittext) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (display) {
			imm.showSoftInput(edittext, 0);
		} else {
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}

	public void doSearch(View view) {
		
		EditText editText = (EditText) mExpertListView.findViewById(R.id.account_search_keyword);
		String contentString = editText.getText().toString().trim();
		// Blank input only shows a tip; no request is made.
		if (contentString.trim().length() == 0) {
			Toast.makeText(this, getString(R.string.str_account_do_search_tip), Toast.LENGTH_SHORT).show();
		} else {
			showLoading();
			keyword = contentString;
			// 检查目前分类识别符号
			checkCurrentCategory();
			// Offset 0 with needRefresh true makes onPostExecute swap in a fresh search adapter
			// instead of appending.
			searchOffset = 0;
			mTask = new GetDataTask(AccountQuestion.TYPE_SEARCH, true, true);
			mTask.execute();
		}
		
		// The event is tracked even when the input was blank.
		tracker.trackEvent("ExpertsQandA", "Search", "", 1);
	}

	private void checkCurrentCategory() {
		String name = mAdapter.getCurrentName();
		String cat = mHashMap.get(name);
		// The "all" entry and any name without a code fall back to DEFAULT_CATEGORY.
		if (name == null || StringUtils.isNullOrEmpty(cat)) {
			cat = DEFAULT_CATEGORY;
		}
		category = cat;
	}

	private void backToList() {
		// The keyword is cleared first, so a search task still running finds it empty and leaves
		// the browse list alone.
		keyword = "";
		mExpertsQuestionAdapter.setKeyWord("");
		mExpertsQuestionAdapter = new ExpertsQuestionAdapter(this, mExpertsQuestionsList);
		mExpertsQuestionAdapter.setCurrentType(ExpertsQuestionAdapter.TYPE_EXPERTS);
		// Keeps the chosen category and only defaults it if none was ever set.
		category = (StringUtils.isNullOrEmpty(category)) ? DEFAULT_CATEGORY : category; 
		mExpertListView.setAdapter(mExpertsQuestionAdapter);
		expertsOffset = 0;
		mTask = new GetDataTask(AccountQuestion.TYPE_EXPERT, true, true);
		mTask.execute();
	}

	@Override
	public void initGoogleAds() {
		// Banner as wide as mWidth and 50 units high.
		adView = new AdView(this, new AdSize(mWidth, 50), "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_container_ad);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		adView.setAdListener(mAdListener);
	}

	@Override
	public void setAdsKey() {
		adsKey = "YOUR_AD_UNIT_ID";
	}

	@Override
	public void resumeGoogleAds() {
		// Does nothing until the banner exists; after that the container's visibility follows the
		// ads setting.
		boolean adsEnable = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
		if (adView != null && !adsEnable) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ads_container);
			adLayout.setVisibility(View.GONE);
		} else if (adView != null && adsEnable) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ads_container);
			adLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void destoryGoogleAds() {
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * One load at a time: onPreExecute cancels any task started while isLoadingData is true, so a
	 * refresh or search issued during a load is dropped rather than queued; a category change
	 * cancels the running load instead and clears the flag itself. Otherwise isLoadingData is
	 * cleared only in onPostExecute, which a cancelled task never reaches, so the flag stays owned
	 * by the running task. A cancelled load-more puts its footer text back.
	 */
	protected class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		private List<AccountQuestion> accountQuestions;
		/**
		 * isFirst decides the empty-response fallback and clears the list before new rows are
		 * added. needRefresh makes expert and search results replace the current rows.
		 */
		private boolean isFirst;
		public TextView mLoadTextView;
		public int questionType;
		// 判定是否需重新刷新
		private boolean needRefresh;

		public GetDataTask(int qType, boolean isFirstLoad) {
			questionType = qType;
			isFirst = isFirstLoad;
			accountQuestions = new ArrayList<AccountQuestion>();
		}
		
		public GetDataTask(int qType, boolean isFirstLoad, boolean searchRefresh) {
			questionType = qType;
			isFirst = isFirstLoad;
			accountQuestions = new ArrayList<AccountQuestion>();
			needRefresh = searchRefresh;
		}

		@Override
		public void onPreExecute() {
			if (isLoadingData) {
			      cancel(true);
			 } else {
			      isLoadingData = true;
			      showLoading();
			 }
		}

		@Override
		protected void onCancelled() {
			if (mLoadTextView != null) {
				mLoadTextView.setText(R.string.str_account_load_more);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Each type reads its own offset field. Requests for the user's questions send no
			// keyword or category.
			if(questionType == AccountQuestion.TYPE_EXPERT){
				return HttpJsonPraser.getAccountQuestions(questionType, expertsOffset, accountQuestions, "", category);
			}else if(questionType == AccountQuestion.TYPE_MY){
				return HttpJsonPraser.getAccountQuestions(questionType, myOffset, accountQuestions, "", "");
			}else{
				return HttpJsonPraser.getAccountQuestions(questionType, searchOffset, accountQuestions, keyword, category);
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// A true result means the server has no more pages.
			if (questionType == AccountQuestion.TYPE_EXPERT) {
				isExpertsListEnd = result;

				if (isExpertsListEnd) {
					mExpertListView.removeFooterView(footView);
				} else {
					// The footer is added back only when the list has none, so it is never added
					// twice.
					if (mExpertListView.getFooterViewsCount() == 0) {
						mExpertListView.addFooterView(footView);
					}
				}

				// There are three cases: empty and not ended (database fallback or error), rows
				// returned (merge), or empty and ended (a "no more" toast).
				if (accountQuestions.isEmpty() && !isExpertsListEnd) {
					// 仅获取数据库数据
					if (isFirst) {
						loadDataFromDb(questionType);
					} else {
						hideLoading();
						showErrorMessage(R.string.str_net_error);
					}
				} else if (!accountQuestions.isEmpty()) {
					// Clears on a first load, on a refresh, or while the list still shows database
					// rows; otherwise the page is appended, so 20 shown plus 20 fetched gives 40.
					if (isFirst || !isExpertsFromNet || needRefresh) {
						mExpertsQuestionsList.clear();
					}
					isExpertsFromNet = true;
					// 插入数据库中或者更新数据库，主键Id
					dbHelper.insertAllItems(accountQuestions);
					mExpertsQuestionAdapter.addAllItems(accountQuestions);
					mExpertsQuestionAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(AccountsExpertQAActivity.this, getString(R.string.str_no_more_question), Toast.LENGTH_SHORT).show();
				}
			} else if (questionType == AccountQuestion.TYPE_MY) {
				isMyListEnd = result;

				if (isMyListEnd) {
					mMyListView.removeFooterView(myFootView);
				} else {
					if (mMyListView.getFooterViewsCount() == 0) {
						mMyListView.addFooterView(myFootView);
					}
				}

				if (accountQuestions.isEmpty() && !isMyListEnd) {
					// 仅获取数据库数据
					if (isFirst) {
						loadDataFromDb(questionType);
					} else {
						hideLoading();
						showErrorMessage(R.string.str_net_error);
					}

				} else if (!accountQuestions.isEmpty()) {

					// needRefresh is not checked here; refreshes of this list pass isFirst true,
					// which clears it.
					if (isFirst || !isMyFromNet) {
						mMyQuestionsList.clear();
					}
					isMyFromNet = true;
					// 插入数据库中或者更新数据库
					dbHelper.insertAllItems(accountQuestions);
					mMyQuestionAdapter.addAllItems(accountQuestions);
					mMyQuestionAdapter.notifyDataSetChanged();
					// The badge counts only rows in this page that are in the new state.
					int num = 0;
					for (AccountQuestion q : accountQuestions) {
						int status = q.getQuestionStatus();
						if (status == AccountQuestion.STATUS_QUESTION_NEW) {
							num++;
						}
					}
					mQuestionHasNewNumsTextView.setVisibility(num > 0 ?View.VISIBLE:View.GONE);
					mQuestionHasNewNumsTextView.setText(String.valueOf(num));

				} else {
					Toast.makeText(AccountsExpertQAActivity.this, getString(R.string.str_no_more_question), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Skipped when the keyword was cleared while the search was running.
				if (!StringUtils.isNullOrEmpty(keyword)) {
					isExpertsListEnd = result;

					if (isExpertsListEnd) {
						mExpertListView.removeFooterView(footView);
					} else {
						if (mExpertListView.getFooterViewsCount() == 0) {
							mExpertListView.addFooterView(footView);
						}
					}

					if (accountQuestions.isEmpty()&& !isExpertsListEnd) {
						// For an empty search, the footer is removed and a "no question" toast is
						// shown.
						mExpertListView.removeFooterView(footView);
						hideLoading();
						Toast.makeText(AccountsExpertQAActivity.this, getString(R.string.str_no_question), Toast.LENGTH_SHORT).show();
					} else if (!accountQuestions.isEmpty()) {
						// A new search gets a fresh adapter over the cleared search list, while
						// load-more appends to the current adapter.
						if (needRefresh) {
							mSearchQuestionsList.clear();
							
							mExpertsQuestionAdapter = new ExpertsQuestionAdapter(AccountsExpertQAActivity.this, mSearchQuestionsList);
							mExpertListView.setAdapter(mExpertsQuestionAdapter);

							mExpertsQuestionAdapter.setCurrentType(ExpertsQuestionAdapter.TYPE_SEARCH);
							mExpertsQuestionAdapter.setKeyWord(keyword);
							mExpertsQuestionAdapter.addAllItems(accountQuestions);
							mExpertsQuestionAdapter.notifyDataSetChanged();
						} else {
							mExpertsQuestionAdapter.addAllItems(accountQuestions);
							mExpertsQuestionAdapter.notifyDataSetChanged();
						}

						
					} else {
						Toast.makeText(AccountsExpertQAActivity.this, getString(R.string.str_no_more_question), Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Runs after every completed task, whichever branch above was taken, freeing the next
			// load and resetting the footer text.
			isLoadingData = false;
			if (mLoadTextView != null) {
				mLoadTextView.setText(R.string.str_account_load_more);
			}
			hideLoading();
		}
	}

	@Override
	public void onFeedBack(boolean success) {

	}

	@Override
	public void onFeedBack(HashMap<String, String> hashMap) {
		// Categories fetched from the server replace the selector entries and the app-wide cache.
		updateCategory(hashMap, false);
	}
	
	
	/**
     * 选择分类
     * @param view
     */
    public void setCategory(View view) {
        // showDialog builds the dialog once through onCreateDialog and reuses it afterwards.
        showDialog(DIALOG_ACCOUNT_CATEGORY);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ACCOUNT_CATEGORY:
            mCategoryDialog = new Dialog(this, R.style.common_dialog_style);
            // Shows the selector view built in initCategoryView, so its adapter and click handling
            // carry over.
            mCategoryDialog.setContentView(mCategoryView);
            dialog = mCategoryDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    public void hideCategoryDialog(){
    	// Null until the dialog is first opened.
    	if(mCategoryDialog != null){
    		mCategoryDialog.cancel();
    	}
    }
    
    /**
     * 刷新按钮
     * @param v
     */
    public void onRereshButtonClick(View v) {
		int curLoadType;
		// Index 1 is the user's tab; on the experts tab the adapter type chooses between browse
		// and search.
		if(mTabHost.getCurrentTab() == 1){
			// 我的问题
			curLoadType = AccountQuestion.TYPE_MY;
		}else{
			// 提问专家
			if(mExpertsQuestionAdapter.getCurrentType() == ExpertsQuestionAdapter.TYPE_EXPERTS){
				curLoadType = AccountQuestion.TYPE_EXPERT;
			}else{
				curLoadType = AccountQuestion.TYPE_SEARCH;
			}
		}
		
		// All offsets go back to 0, and isFirst and needRefresh are set, so the response replaces
		// the current rows. onResume calls this with a null view, which is never read.
		myOffset = 0;
		expertsOffset = 0;
		searchOffset = 0;
		mTask = new GetDataTask(curLoadType, true, true);
		mTask.execute();
	}
}
