/*
 * Settings screen whose public handlers take a View, the signature used for layout click handlers.
 * Each handler opens a web address from string resources, starts another activity, or launches an
 * email chooser. onResume relabels the account button from the cached user name, so returning from
 * login or logout shows the current state. startAccountActivity picks login or welcome from the
 * same cache.
 */
package com.ralnetra.haoyun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.widget.AssembleButton;

public class SettingsActivity extends AbstractActivity
{

	private static final String TAG = SettingsActivity.class.getSimpleName();
	protected static final String HELP_FILE = "Settings.txt";


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs on each creation but not on resume, so it runs again whenever the activity is
		// recreated.
		firstRun();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		updateUserDetails();

	}

	private void openUrl(String url)
	{
		// ACTION_VIEW on a parsed URL lets the system pick a handling app; startActivity throws
		// ActivityNotFoundException if no app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	public void startMaternalTopicActivity(View v)
	{
		openUrl(getString(R.string.mother_baby_website));
	}

	@SuppressWarnings("unused")
	public void startParentingCounselingActivity(View v)
	{
		openUrl(getString(R.string.child_rearing_website));
	}

	@SuppressWarnings("unused")
	public void startNotificationSettingActivity(View v)
	{
		startActivity(new Intent(this, NotificationSettingActivity.class));
	}

	@SuppressWarnings("unused")
	public void startFeedbackActivity(View v)
	{
		String[] email =
		{ "feedback@app.example" };
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		// 收件人
		intent.putExtra(Intent.EXTRA_EMAIL, email);
		// 标题
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"好孕Android" + getString(R.string.app_version_name) + "反馈意见");
		// 内容
		intent.putExtra(Intent.EXTRA_TEXT, "");
		// createChooser makes the system show an app picker with the given prompt instead of
		// opening a default app.
		startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
	}

	@SuppressWarnings("unused")
	public void startAppRecommendActivity(View v)
    {
        startActivity(new Intent(this, AppRecommendActivity.class));
    }

	@SuppressWarnings("unused")
	public void startAboutAppActivity(View v)
	{
		startActivity(new Intent(this, AboutAppActivity.class));
	}

	@SuppressWarnings("unused")
	public void startAboutRalnetraActivity(View v)
	{
		// The event is logged before navigating, so the click is counted even if the user backs
		// out at once.
		tracker.trackEvent("Settings", "CorpLink", "", 1);

		startActivity(new Intent(this, AboutRalnetraActivity.class));
	}

	@SuppressWarnings("unused")
	public void startAboutRalnetraSiteActivity(View v)
	{
		tracker.trackEvent("Settings", "WebSiteLink", "", 1);

		startActivity(new Intent(this, AboutRalnetraSiteActivity.class));
	}

	@SuppressWarnings("unused")
	public void startAboutRalnetraWeiboActivity(View v)
	{
		openUrl(getString(R.string.ralnetra_weibo));
	}

	private void updateUserDetails()
	{
		// A null or empty cached user means nobody is signed in, and the button then shows the
		// generic account prompt.
		String userString = AccountCache.getAccountUser();
		if (!StringUtils.isNullOrEmpty(userString))
		{
			((AssembleButton) findViewById(R.id.assemble_account)).
						setLeftText(userString);
		}
		else
		{
			((AssembleButton) findViewById(R.id.assemble_account)).
						setLeftText(getString(R.string.str_account_operation));
		}
	}

	@SuppressWarnings("unused")
	public void startAccountActivity(View v)
	{
		// With no cached user, login opens with needgotowelcome set to true; otherwise the welcome
		// screen is shown directly.
		if (StringUtils.isNullOrEmpty(AccountCache.getAccountUser()))
		{
			Intent intent = new Intent(this, AccountsLoginActivity.class);
			intent.putExtra("needgotowelcome", true);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, AccountsWelcomeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected int getContentViewResourceId()
	{
		return R.layout.settings;
	}

	@Override
	protected String getHelpTitle()
	{
		return getResources().getString(R.string.settings);
	}

	@Override
	protected String getHelpFilename()
	{
		return HELP_FILE;
	}

	@Override
	protected String getFirstRunKey() {
		return "activity.settings";
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    	// The result goes to the inherited _pictureHandler only when one exists, whatever the
    	// request or result code, and data may be null.
    	if (_pictureHandler != null)
    	{
    		_pictureHandler.saveAvatar(data);
    	}
    }
}
