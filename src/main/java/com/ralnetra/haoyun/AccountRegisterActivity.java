/*
 * Registration form that needs a name, email, password twice and a due date taken from the saved
 * profile. onResume copies the due date from settings into mDate and the date field.
 * accountRegister validates the fields, shows a progress dialog and runs AccountRegisterTask. The
 * task reports back through onFeedBack(boolean), which opens the welcome screen on success or
 * shows the task's message.
 */
package com.ralnetra.haoyun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;
import com.ralnetra.haoyun.haowen.tasks.AccountRegisterTask;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AccountRegisterActivity extends AbstractActivity implements AccountTaskFeedBack {

	private String mAccountName;
	private String mPswdString;
	private String mRepeatPswdString;
	private String mEmail;
	/**
	 * Year, 1-based month and day of the due date; stays null until a due date exists, which
	 * blocks registration.
	 */
	private int[] mDate = null;
	
	private ProgressDialog dialog;
	private AccountRegisterTask mTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the due date on every resume so a date chosen on the profile screen shows on
		// return.
		updateBabyDetails();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.account_register;
	}
	
	public void startSelectTime(View v) {
		startMomProfileActivity(v);
	}
	
	private void updateBabyDetails() {
		Mom mom = SettingsUtils.getMom(getApplicationContext());
		Date dueDate = mom.getDueDate();
		if (dueDate != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dueDate);

			mDate = new int[3];
			mDate[0] = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so March comes back as 2 and is stored as 3.
			mDate[1] = calendar.get(Calendar.MONTH) + 1;
			mDate[2] = calendar.get(Calendar.DAY_OF_MONTH);

			// No zero padding: month 3 and day 5 give "...-3-5".
			String date = String.valueOf(mDate[0]) + "-" + String.valueOf(mDate[1]) + "-" + String.valueOf(mDate[2]);
			TextView dateText = (TextView) findViewById(R.id.account_register_date);
			dateText.setText(date);
		}
	}
	
	public void accountRegister(View view) {
		if (checkParams()) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.str_account_do_register));
			// Cancels an earlier task so only the new one reports back.
			if (mTask != null) {
				mTask.cancel(true);
			}
			dialog.show();
			mTask = new AccountRegisterTask(this, mAccountName, mPswdString, mEmail, 2, mDate);
			mTask.execute();
		}
	}
	
	/**
	 * Name and email are trimmed but passwords are not, so surrounding spaces count in the match.
	 */
	private boolean checkParams() {
		mAccountName = ((EditText) findViewById(R.id.account_login_user)).getText().toString().trim();
		mEmail = ((EditText) findViewById(R.id.account_login_email)).getText().toString().trim();
		mPswdString = ((EditText) findViewById(R.id.account_login_password)).getText().toString();
		mRepeatPswdString = ((EditText) findViewById(R.id.account_login_repeat_password)).getText().toString();
		
		// All four fields must be non-empty before the password match and due date are checked.
		if (mAccountName.length() != 0 && mEmail.length() != 0 && mPswdString.length() != 0 && mRepeatPswdString.length() != 0) {
			if (!checkPassword()) {
				Toast.makeText(this, getString(R.string.str_account_register_password_tip), Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!checkDueDate()) {
				Toast.makeText(this, getString(R.string.str_account_baby_birth_tip), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		Toast.makeText(this, getString(R.string.str_account_register_all_tip), Toast.LENGTH_SHORT).show();
		return false;
	}

	private boolean checkPassword() {
		if (mPswdString.equals(mRepeatPswdString)) {
			return true;
		}
		return false;
	}
	
	private boolean checkDueDate() {
		if (mDate != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onFeedBack(boolean status) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (status) {
			Intent intent = new Intent(this, AccountsWelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			String mMessageString = getString(R.string.str_account_register_tip);
			// Uses the task's own message when it has one, otherwise the generic tip.
			if (!StringUtils.isNullOrEmpty(mTask.messageString)) {
				mMessageString = mTask.messageString;
			}
			Toast.makeText(this, mMessageString, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on pause so the dialog does not outlive the visible screen.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Left empty; this screen acts only on the boolean callback.
	 */
	@Override
	public void onFeedBack(HashMap<String, String> hashMap) {
	}
}
