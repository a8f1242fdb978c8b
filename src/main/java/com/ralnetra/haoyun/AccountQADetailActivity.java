/*
 * Shows one question and its answers, first from the local database and then refreshed from the
 * server. onCreate reads the type and id from the intent, builds a list whose header holds the
 * question, fills it from the database, then starts UpdateQuestionTask. On success that task
 * redraws the header and starts GetAnswerTask, which stores each answer in the database and
 * replaces the shown list. The type decides whether the follow-up bar is visible and which
 * question type rows are read and written under. The title, user, content and time fields are
 * shared by the database load, the background task and the header rendering, and askAgain posts a
 * follow-up through AskQuestionAgainTask.
 */
package com.ralnetra.haoyun;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.haoyun.db.AccountQuestionDBHelper;
import com.ralnetra.haoyun.haowen.adapter.QuestionDetailAdapter;
import com.ralnetra.haoyun.haowen.httputil.HttpRequestUtils;
import com.ralnetra.haoyun.haowen.models.AccountAnswer;
import com.ralnetra.haoyun.haowen.models.AccountBaseQuestion;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountQADetailActivity extends AbstractActivity {

	/**
	 * Values of the "type" intent extra; a missing extra counts as TYPE_EXPERTS.
	 */
	public static final int TYPE_EXPERTS = 1;
	public static final int TYPE_MY = 2;
	private int mType;
	/**
	 * Question id from the intent; 0 means no id was given.
	 */
	private int mQid;
	private View headerView;
	/**
	 * The list handed to mAdapter in initView; GetAnswerTask clears it before adding fresh
	 * answers.
	 */
	private List<AccountAnswer> mAnswersList;
	private ListView mAnswerListView;
	private String mUserString;
	private String mTitle;
	private String mContentString;
	private String mTimeString;
	private QuestionDetailAdapter mAdapter;
	/**
	 * askAgain posts a follow-up only while this is true.
	 */
	private boolean isCanAsk = true;
	
	private AccountQuestionDBHelper dbHelper = new AccountQuestionDBHelper(this);

	/**
	 * Matches '[' then the shortest run of non-'[' characters up to ']'; '/' is allowed, so it
	 * also matches closing tags such as "[/b]".
	 */
	public static String startTag = "\\[[^\\[]*?\\]";
	/**
	 * Matches "[/" followed by non-'[' characters up to the last ']' in that run.
	 */
	public static String endTag = "\\[\\/[^\\[]*\\]";
	public static Pattern startTagStyle = Pattern.compile(startTag);
	public static Pattern endTagStyle = Pattern.compile(endTag);
	@Override
	protected int getContentViewResourceId() {
		return R.layout.account_question_detail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on open even though the follow-up field exists.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		Intent i = getIntent();
		if (i != null) {
			mType = i.getIntExtra("type", TYPE_EXPERTS);
			mQid = i.getIntExtra("id", 0);
		}
		if (mQid == 0) {
			finish();
		}
		// initView must run first because initDataFromDb fills mAdapter and headerView; cached
		// data then shows before the network refresh.
		initView();
		initDataFromDb();
		new UpdateQuestionTask().execute();
	}
	
	/**
	 * Maps the screen type to the stored question type, then shows the cached question and answers
	 * if any.
	 */
	private void initDataFromDb() {
		int qtype = AccountQuestion.TYPE_EXPERT;
		if (mType == TYPE_EXPERTS) {
			qtype = AccountQuestion.TYPE_EXPERT;
		} else {
			qtype = AccountQuestion.TYPE_MY;
		}
		AccountQuestion question = dbHelper.getAccountQuestionById(qtype, mQid);
		// When nothing is cached the header stays hidden until UpdateQuestionTask succeeds.
		if (question != null) {
			mTitle = question.getmQuestionTitle();
			mUserString = question.getmQuestionUser();
			mContentString = question.getQuestionContent();
			String ct = question.getmQuestionTime();
			mTimeString = AccountBaseQuestion.generateTimeString(ct);
			setQuestionContent();
		
			mAdapter.addAllItems(dbHelper.getAllAccountAnswersByQid(qtype, mQid, 0, 1000));
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		if (mType == TYPE_EXPERTS) {
			// Expert questions hide the follow-up bar; the user's own questions show it.
			findViewById(R.id.account_bottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.account_bottom).setVisibility(View.VISIBLE);
		}
		
		// Inflated without a parent because addHeaderView attaches it to the list.
		headerView = getLayoutInflater().inflate(R.layout.account_question_detail_list_header, null);
		mAnswerListView = (ListView) findViewById(R.id.account_answer_list);
		// The header is added before setAdapter, which older platform versions require.
		mAnswerListView.addHeaderView(headerView);
		headerView.setVisibility(View.GONE);
		
		mAnswersList = new ArrayList<AccountAnswer>();
		mAdapter = new QuestionDetailAdapter(this, mAnswersList);
		mAnswerListView.setAdapter(mAdapter);
	}
	
	/**
	 * Runs on the UI thread, from the database load or from UpdateQuestionTask.onPostExecute, and
	 * strips [tag] markup from the content.
	 */
	private void setQuestionContent() {
		((TextView)headerView.findViewById(R.id.list_question_title)).setText(mTitle);
		((TextView)headerView.findViewById(R.id.list_question_owner)).setText(mUserString);
		((TextView)headerView.findViewById(R.id.list_question_time)).setText(mTimeString);
		((TextView)headerView.findViewById(R.id.list_question_content)).setText(removeTag(mContentString));
		headerView.setVisibility(View.VISIBLE);
	}

	public void askAgain(View v) {
		EditText contentE = (EditText) findViewById(R.id.account_expert_submit_follow);
		String content = contentE.getText().toString().trim();
		// Trimmed input, so text of only spaces counts as empty.
		if (StringUtils.isNullOrEmpty(content)) {
			Toast.makeText(this, getString(R.string.str_content_error_detail), Toast.LENGTH_SHORT).show();
		} else if (isCanAsk) {
			new AskQuestionAgainTask(content).execute();
		} else {
			Toast.makeText(this, getString(R.string.str_net_error_detail), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Loads the answers in the background, saving each one, and swaps them into the list when
	 * done.
	 */
	protected class GetAnswerTask extends AsyncTask<Void, Void, Boolean> {
		private List<AccountAnswer> mTmpAccountAnswers;
		private boolean noData = false;
		@Override
		public void onPreExecute() {
			showLoading();
			mTmpAccountAnswers = new ArrayList<AccountAnswer>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject response = HttpRequestUtils.getAccountAnswerResponse(0, mQid);
			// No response leaves the current list unchanged.
			if (response == null) {
				return false;
			}
			JSONObject dataObject = null;
			// A missing or non-object "data" is treated as success with no answers: the task
			// returns true and onPostExecute clears the list.
			try {
				dataObject = response.getJSONObject("data");
			} catch (Exception e) {
				noData = true;
				return true;
			}
			try {
				JSONArray array = dataObject.getJSONArray("data");
				int qtype = AccountQuestion.TYPE_EXPERT;
				if (mType == TYPE_EXPERTS) {
					qtype = AccountQuestion.TYPE_EXPERT;
				} else {
					qtype = AccountQuestion.TYPE_MY;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = (JSONObject) array.opt(i);
					int aid = jobj.getInt("answer_id");
					String auser = jobj.getString("answer_username");
					String atime = jobj.getString("answer_addtime");
					String aisExpert = jobj.getString("answer_isexpert");
					String acontent = jobj.getString("answer_content");
					// answer_isexpert arrives as a string; a non-numeric value fails the load.
					AccountAnswer answer = new AccountAnswer(Integer.parseInt(aisExpert), atime, acontent, aid, auser, mQid);
					// Each answer is saved as it is parsed, so a failure partway keeps the earlier
					// ones in the database but shows none of them.
					dbHelper.updateAnswer(answer, qtype);
					mTmpAccountAnswers.add(answer);
				}
 			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			hideLoading();
			if (result) {
				// Clears the list shown so far, then adds the fetched answers.
				mAnswersList.clear();
				mAdapter.addAllItems(mTmpAccountAnswers);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Fetches the question, writes it into the shared fields and the database, then chains the
	 * answer load.
	 */
	protected class UpdateQuestionTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			// This loading indicator stays up through GetAnswerTask, which hides it, or is hidden
			// at once on failure.
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject jobj = HttpRequestUtils.updateAccountQuestionResponse(mQid);
			if (jobj == null) {
				return false;
			}
			try {
				JSONObject jsonDataObject = jobj.getJSONObject("data");
				// The fields are set on the background thread and read on the UI thread only after
				// onPostExecute runs.
				mTitle = jsonDataObject.getString("question_title");
				mUserString = jsonDataObject.getString("question_username");
				mContentString = jsonDataObject.getString("question_content");
				String ct = jsonDataObject.getString("question_addtime");
				mTimeString = AccountBaseQuestion.generateTimeString(ct);
				
				int qtype = AccountQuestion.TYPE_MY;
				if (mType == TYPE_EXPERTS) {
					qtype = AccountQuestion.TYPE_EXPERT;
				} else {
					qtype = AccountQuestion.TYPE_MY;
				}
				// The raw time ct is stored, not the formatted mTimeString.
				AccountQuestion question = new AccountQuestion(qtype, mTitle, mQid, ct, mContentString, mUserString);
				dbHelper.updateQuestion(question);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result) {
				setQuestionContent();
				new GetAnswerTask().execute();
			} else {
				hideLoading();
				showErrorMessage(R.string.str_net_error);
			}
		}
	}

	/**
	 * Posts a follow-up question and appends it to the list locally on success.
	 */
	protected class AskQuestionAgainTask extends AsyncTask<Void, Void, Boolean> {

		private String askContentString;
		
		public AskQuestionAgainTask(String content) {
			askContentString = content;
		}
		
		@Override
		public void onPreExecute() {
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject response = HttpRequestUtils.getAskAgainResponse(mQid, askContentString);
			if (response == null) {
				return false;
			}
			try {
				String mQidString = response.getString("qid");
				// Success only when the returned "qid" equals mQid: with mQid 42, "42" passes
				// while "43" or a missing key fails.
				int qidT = Integer.parseInt(mQidString);
				if (qidT == mQid) {
					return true;
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			hideLoading();
			if (result) {
				// A local entry using the current time in seconds (milliseconds / 1000), id 0 and
				// an empty user; it is not written to the database.
				AccountAnswer tmp = new AccountAnswer(AccountAnswer.TYPE_NORMAL, String.valueOf(Calendar.getInstance().getTimeInMillis()/1000), askContentString, 0, "", mQid);
				mAdapter.addItem(tmp);
				mAdapter.notifyDataSetChanged();
				((EditText)findViewById(R.id.account_expert_submit_follow)).setText("");
			} else {
				showErrorMessage(R.string.str_net_error);
			}
		}

	}
	
	/**
     * Strips [tag] and [/tag] style markup from the text.
     */
    public static String removeTag(String inputString) {
        // Null or empty input is returned as is. Example: "[b]Hi[/b] there" loses both tags in the
        // first pass, giving "Hi there".
        String resultString = inputString;
        if (!StringUtils.isNullOrEmpty(inputString)) {
            Matcher m1 = startTagStyle.matcher(inputString);
            resultString = m1.replaceAll("");
            inputString = resultString;
            
            Matcher m2 = endTagStyle.matcher(inputString);
            resultString = m2.replaceAll("");
            inputString = resultString;
        }
        return resultString ;
    }
}
