/*
 * Shows the logged-in account name from AccountCache and offers two actions: go on to submit a
 * question, or log out by clearing the cached account and the local question table.
 */
package com.ralnetra.haoyun;

import android.view.View;
import android.widget.TextView;

import com.ralnetra.haoyun.db.AccountQuestionDBHelper;
import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.util.StringUtils;

public class AccountsWelcomeActivity extends AbstractActivity {

	private AccountQuestionDBHelper dbHelper = new AccountQuestionDBHelper(this);

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so the label follows cache changes made while another screen
		// was in front.
		updateUserDetails();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.accounts_welcome;
	}

	public void accountQa(View view) {
		this.startActivity(AccountSubmitQuestionActivity.class);
		tracker.trackEvent("ExpertsQandA", "Quiz", "", 1);
		finish();
	}

	public void accountExit(View view) {
		// Log-out clears both the cached account and the stored table before the screen closes.
		AccountCache.clearAccountData();
		dbHelper.clearMyTableData();

		tracker.trackEvent("Settings", "Accounts", "Exit", 1);
		finish();
	}

	private void updateUserDetails() {

		String accountString = AccountCache.getAccountUser();
		// A null or empty account name blanks the label instead of leaving old text in place.
		if (!StringUtils.isNullOrEmpty(accountString)) {
			((TextView) findViewById(R.id.account_welcome_user)).setText(accountString);
		}else{
			((TextView) findViewById(R.id.account_welcome_user)).setText("");
		}
	}
}
