/*
 * Collects an account name and password, runs an AccountLoginTask with them behind a progress
 * dialog, and reacts when the task reports back through onFeedBack(boolean). accountLogin reads
 * and checks the fields, then starts the task. The callback closes the dialog and then either
 * finishes the screen or shows an error toast; on success it first opens the welcome screen if the
 * launching intent asked for it.
 */
package com.ralnetra.haoyun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;
import com.ralnetra.haoyun.haowen.tasks.AccountLoginTask;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.HashMap;

public class AccountsLoginActivity extends AbstractActivity implements
		AccountTaskFeedBack {

	private ProgressDialog dialog;
	private AccountLoginTask mTask;

	private String mAccountName;
	private String mPswdString;

	/**
	 * Set from the "needgotowelcome" extra; when true, a successful login opens
	 * AccountsWelcomeActivity before this screen closes.
	 */
	private boolean needGotoWelcome = false;

	@Override
	protected int getContentViewResourceId() {
		return R.layout.accounts_login;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Intent intent = getIntent();
		if (intent != null) {
			needGotoWelcome = intent.getBooleanExtra("needgotowelcome", false);
		}
		initView();
	}

	@Override
	public void onFeedBack(HashMap<String, String> hashMap) {
	}

	private void initView() {

	}

	public void accountLogin(View view) {

		// checkParams also stores the trimmed inputs in mAccountName and mPswdString, and the task
		// below is built from those fields.
		if (checkParams()) {
			dialog = new ProgressDialog(AccountsLoginActivity.this);
			dialog.setMessage(this
					.getString(R.string.str_account_do_login));
			// Any earlier login still running is cancelled, so only the newest task is tracked in
			// mTask.
			if (mTask != null)
				mTask.cancel(true);

			dialog.show();
			mTask = new AccountLoginTask(this, mAccountName, mPswdString);
			mTask.execute();
			
			tracker.trackEvent("Settings", "Accounts", "Login", 1);
		} else {
			Toast.makeText(
					AccountsLoginActivity.this,
					this.getString(R.string.str_account_login_prompt_tip),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void accountRegister(View view) {
		tracker.trackEvent("Settings", "Accounts", "Register", 1);

		Intent intent = new Intent(AccountsLoginActivity.this,
				AccountRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	private boolean checkParams() {

		mAccountName = ((EditText) findViewById(R.id.account_login_user))
				.getText().toString().trim();
		mPswdString = ((EditText) findViewById(R.id.account_login_password))
				.getText().toString().trim();

		// Both fields must be non-empty after trimming, so input made only of spaces counts as
		// empty.
		return (mAccountName.length() != 0 && mPswdString.length() != 0);
	}

	@Override
	public void onFeedBack(boolean status) {
		if (dialog != null)
			if (dialog.isShowing())
				dialog.dismiss();

		if (status) {
			if (needGotoWelcome) {
				Intent intent = new Intent(AccountsLoginActivity.this,
						AccountsWelcomeActivity.class);
				startActivity(intent);
			}

			finish();

		} else {

			String messageString = this.getString(R.string.str_account_login_tip);
			// The task's own message replaces the generic tip when it is non-null and non-empty.
			if (!StringUtils.isNullOrEmpty(mTask.messageString))
				messageString = mTask.messageString;

			Toast.makeText(AccountsLoginActivity.this,
					messageString, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismissed here so the progress dialog does not stay up once the activity leaves the
		// foreground.
		if (dialog != null)
			dialog.dismiss();
	}
}
