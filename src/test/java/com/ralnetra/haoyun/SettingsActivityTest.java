/*
 * Exercises the settings screen and the screens it opens. It checks where each row leads, the
 * first-run help, and the account row. It follows the weekly reminder from its setting through the
 * alarm to the notification and the week that notification opens. It also covers the about and
 * recommended-apps pages, choosing an avatar from three sources, and the new badge. Rows are found
 * by the text they show, then clicked, and the next started activity is checked. Results are fed
 * back with receiveResult. The settings, home, album and weekly-tips screens are marked as seen
 * with FirstRunUtils before they are built, except in the test of the settings help.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.FirstRunUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.AssembleButton;
import com.ralnetra.haoyun.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Marks the settings help as seen before building, so no help dialog covers the rows or
	 * becomes the latest dialog.
	 */
	private static SettingsActivity openSettings() {
		FirstRunUtils.alreadyRun(app(), FirstRunUtils.ACTIVITY_SETTINGS);
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * 100 days and a half before the due date: week 26.
	 */
	private static void setDueDateInWeek26() {
		// The date is saved, not only set, so screens and the receiver built later read it. The
		// extra half day keeps the remaining count at 100 days whichever way the app rounds.
		SettingsUtils.getMom(app()).setDueDate(new Date(System.currentTimeMillis() + 100 * (long) DateUtils.DAY_IN_MILLS + DateUtils.DAY_IN_MILLS / 2));
		SettingsUtils.saveMom(app());
	}

	/**
	 * The settings row whose left text is the given text.
	 */
	private static AssembleButton row(View view, String text) {
		// The search is depth-first in child order. A view is tested before its children, so an
		// AssembleButton whose subtree holds the text is returned before any row nested inside it.
		if (view instanceof AssembleButton && findText(view, text)) {
			return (AssembleButton) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AssembleButton found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Only TextViews are compared, by their whole text; any TextView anywhere in the subtree
	 * counts, not just the row's left label.
	 */
	private static boolean findText(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (findText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Intent click(Activity activity, int textId) {
		// If no row shows the resource's text, row returns null and performClick throws a
		// NullPointerException.
		row(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
		// Returns the oldest started intent not yet taken, so each call must follow the click it
		// checks.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static File jpeg(File file, int width, int height) throws Exception {
		// Writes an all-black RGB image of the given size, encoded by ImageIO as JPEG.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static int[] avatarSize() {
		// Returns null when no avatar file exists, so tests can check that nothing was saved;
		// otherwise it returns the decoded size as width then height.
		if (!new File(Mom.getAvatar()).exists()) {
			return null;
		}
		Bitmap avatar = BitmapFactory.decodeFile(Mom.getAvatar());
		return new int[] { avatar.getWidth(), avatar.getHeight() };
	}

	@Test
	public void homeOpensSettingsWhoseRowsLeadWhereTheySay() {
		FirstRunUtils.alreadyRun(app(), FirstRunUtils.ACTIVITY_MAIN);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		SettingsActivity settings = openSettings();
		// screens and classes are paired by index: the text of row i must lead to activity i.
		int[] screens = { R.string.mom_name_due, R.string.mom_original, R.string.baby_name_gender, R.string.notification_weekly,
				R.string.about_app, R.string.about_ralnetra, R.string.about_ralnetra_site, R.string.application_recommended };
		Class<?>[] classes = { MomProfileActivity.class, MomOriginalActivity.class, BabyProfileActivity.class, NotificationSettingActivity.class,
				AboutAppActivity.class, AboutRalnetraActivity.class, AboutRalnetraSiteActivity.class, AppRecommendActivity.class };
		for (int i = 0; i < classes.length; i++) {
			assertEquals(classes[i].getName(), click(settings, screens[i]).getComponent().getClassName());
		}

		// Each pair is a row text and the string resource holding the address that the browser
		// intent must carry.
		int[][] links = { { R.string.maternal_topic, R.string.mother_baby_website }, { R.string.parenting_counseling, R.string.child_rearing_website },
				{ R.string.about_ralnetra_weibo, R.string.ralnetra_weibo } };
		for (int[] link : links) {
			Intent browser = click(settings, link[0]);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(settings.getString(link[1]), browser.getDataString());
		}

		Intent chooser = click(settings, R.string.feedback);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("好孕Android1.0反馈意见", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void firstVisitShowsTheSettingsHelp() {
		// Built without marking the help as seen, unlike openSettings.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The help is expected only after 600 ms of virtual time on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("设置", shadowOf(help).getTitle());
		assertTrue(shadowOf(help).getMessage().toString().contains("每周提醒"));
		// Showing the help clears the first-run flag, so the help is not shown again.
		assertFalse(FirstRunUtils.isFirstRun(settings, FirstRunUtils.ACTIVITY_SETTINGS));
	}

	@Test
	public void accountRowGoesToLoginOrWelcomeByState() {
		FirstRunUtils.alreadyRun(app(), FirstRunUtils.ACTIVITY_SETTINGS);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		AssembleButton account = (AssembleButton) settings.findViewById(R.id.assemble_account);
		assertTrue(findText(account, "登录 / 注册"));
		account.performClick();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(AccountsLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("needgotowelcome", false));

		// Logged in on the login screen: back on settings, the row shows the user and leads to the welcome screen.
		AccountCache.setAccountUser("小美");
		// Pause and resume act as the return from the login screen; the same row view is expected
		// to reread AccountCache then and show the user.
		controller.pause().resume();
		assertTrue(findText(account, "小美"));
		account.performClick();
		assertEquals(AccountsWelcomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationSettingArmsAndCancelsTheWeeklyAlarm() throws Exception {
		setDueDateInWeek26();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ActivityController<NotificationSettingActivity> controller = Robolectric.buildActivity(NotificationSettingActivity.class).setup();
		NotificationSettingActivity screen = controller.get();
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.settings_toggle_btn);
		WheelView hour = (WheelView) screen.findViewById(R.id.hour);
		WheelView minute = (WheelView) screen.findViewById(R.id.minute);
		// With nothing stored the reminder starts on at 11:00; the wheels' current items are read
		// as the hour and the minute themselves.
		assertTrue(toggle.isChecked());
		assertEquals(11, hour.getCurrentItem());
		assertEquals(0, minute.getCurrentItem());

		hour.setCurrentItem(8);
		minute.setCurrentItem(30);
		// Pausing the screen stores the choice and arms the alarm checked below.
		controller.pause();
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm repeats weekly; its first run must fall within the coming week, at the hour
		// and minute chosen on the wheels.
		assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		long now = System.currentTimeMillis();
		assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 7 * AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		controller.resume();
		// Turning the toggle off cancels the alarm at once, without waiting for another pause.
		toggle.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Stored: a fresh start shows the notification off at 08:30.
		controller.pause().stop().destroy();
		// Reset before the rebuild, so the screen shows what was stored rather than what was left
		// in memory.
		TestState.reset();
		screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
		assertFalse(((ToggleButton) screen.findViewById(R.id.settings_toggle_btn)).isChecked());
		assertEquals(8, ((WheelView) screen.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(30, ((WheelView) screen.findViewById(R.id.minute)).getCurrentItem());
	}

	@Test
	public void alarmPostsTheWeeksMessageWhoseTapOpensThatWeek() throws Exception {
		setDueDateInWeek26();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Building and pausing the setting screen arms the alarm with its defaults. Firing the
		// alarm runs the receiver, and idling the looper lets the notification be posted.
		Robolectric.buildActivity(NotificationSettingActivity.class).setup().pause();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		// The notification is looked up by its id; its title, text and ticker name week 26,
		// matching the due date set above.
		Notification posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9998);
		assertEquals("孕26周到了", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("少吃甜食、控制血糖", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("孕26周到了，少吃甜食、控制血糖", posted.tickerText.toString());

		// Sending the content intent starts an activity from the application context, so the
		// intent is read from the application's shadow.
		posted.contentIntent.send();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WeeklyTipsActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("notification_week_index", false));
		FirstRunUtils.alreadyRun(app(), FirstRunUtils.ACTIVITY_WEEKLY_TIPS);
		// Built with that same intent, the tips screen loads the page for week 26.
		WeeklyTipsActivity week = Robolectric.buildActivity(WeeklyTipsActivity.class, tap).setup().get();
		assertEquals("file:///android_asset/weekly_tips/week26.html", shadowOf((WebView) week.findViewById(R.id.tips_content)).getLastLoadedUrl());
	}

	@Test
	public void aboutScreensShowVersionCompanyAndSiteLink() {
		Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.text_about_app)).getText().toString());
		about = Robolectric.buildActivity(AboutRalnetraActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.text_about_ralnetra)).getText().toString().contains("好孕"));

		about = Robolectric.buildActivity(AboutRalnetraSiteActivity.class).setup().get();
		TextView site = (TextView) about.findViewById(R.id.text_about_ralnetra_site);
		// Exactly one link span is expected in the site text; clicking it starts a browser view
		// intent.
		URLSpan[] links = ((Spanned) site.getText()).getSpans(0, site.getText().length(), URLSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(site);
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.brandsite.example/", browser.getDataString());
	}

	@Test
	public void recommendedAppsPageLoadsUnderItsTitle() {
		AppRecommendActivity page = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		assertEquals("应用推荐", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals("http://m.appvendor.example/app/index.php?ename=haoyun_android", shadowOf(web).getLastLoadedUrl());
		View loading = page.findViewById(R.id.progressbar_loading);
		// The page's WebChromeClient drives the loading bar: the bar is shown below 100 percent
		// progress and hidden at 100.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void avatarFromDeviceAlbumOwnAlbumAndCameraIsSavedAndShownAtHome() throws Exception {
		SettingsActivity settings = openSettings();
		AssembleButton avatarRow = row(settings.getWindow().getDecorView(), "头像");
		// The avatar lives at a fixed path from Mom. Each step checks that it was written by
		// deleting it, since delete returns true only for an existing file, and this also clears
		// it for the next step.
		File avatar = new File(Mom.getAvatar());

		// Device album: a picture file's Uri.
		avatarRow.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
		File picked = jpeg(File.createTempFile("picked", ".jpg"), 40, 30);
		// The result is delivered against the chooser request. The picked file can be removed
		// afterwards, because the avatar has already been written from it.
		shadowOf(settings).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		picked.delete();
		assertTrue(avatar.delete());

		// The app's own album, in chooser mode: a tap on its photo hands the file back.
		jpeg(new File(FileUtils.getPhotoPath(), "1000@2024.01.05@.jpg"), 20, 50);
		avatarRow.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_haoyun_album).performClick();
		ShadowActivity.IntentForResult own = shadowOf(settings).getNextStartedActivityForResult();
		assertTrue(own.intent.getBooleanExtra(MyAlbumActivity.CHOOSER_MODE, false));
		// Android hands a result back only to a start with a request code of 0 or more.
		assertTrue(own.requestCode >= 0);
		FirstRunUtils.alreadyRun(app(), FirstRunUtils.ACTIVITY_MY_ALBUM);
		// The album is built from the intent the settings screen sent, so it runs in chooser mode.
		MyAlbumActivity chooser = Robolectric.buildActivity(MyAlbumActivity.class, own.intent).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.listview);
		// Tapping the first item sets the album's result, which is handed back to settings with
		// the original request's intent.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
		shadowOf(settings).receiveResult(own.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertTrue(avatar.delete());

		// Camera: the picture comes back in the "data" extra.
		avatarRow.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(24, 18, Bitmap.Config.ARGB_8888)));
		// The saved avatar keeps the 24 by 18 size of the bitmap sent in the data extra.
		assertEquals(24, avatarSize()[0]);
		assertEquals(18, avatarSize()[1]);

		FirstRunUtils.alreadyRun(app(), FirstRunUtils.ACTIVITY_MAIN);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen shows the saved avatar at that same size.
		Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.avatar)).getDrawable()).getBitmap();
		assertEquals(24, shown.getWidth());
		assertEquals(18, shown.getHeight());
	}

	@Test
	public void avatarStaysOnCancelAndAMissingPictureIsReported() throws Exception {
		SettingsActivity settings = openSettings();
		AssembleButton avatarRow = row(settings.getWindow().getDecorView(), "头像");
		avatarRow.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		// A cancelled camera leaves no avatar file.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(avatarSize());

		avatarRow.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		// This file is never created, so the album result names a missing picture.
		File gone = new File(FileUtils.getPhotoPath(), "gone.jpg");
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(gone)));
		// The toast reports the failure, and no avatar is written.
		assertEquals("设置头像失败\n此照片不存在，可能已经被删除", ShadowToast.getTextOfLatestToast());
		assertNull(avatarSize());
	}

	@Test
	public void newBadgeGoesAfterTheFirstClick() {
		SettingsActivity settings = openSettings();
		AssembleButton recommended = row(settings.getWindow().getDecorView(), "应用推荐");
		// The new badge is the row's child with id 100: it is shown at first and hidden by the
		// first click.
		assertEquals(View.VISIBLE, recommended.findViewById(100).getVisibility());
		recommended.performClick();
		assertEquals(View.GONE, recommended.findViewById(100).getVisibility());
		recommended = row(openSettings().getWindow().getDecorView(), "应用推荐");
		// Once the row has been clicked, a fresh settings screen builds it with no badge view at
		// all.
		assertNull(recommended.findViewById(100));
	}

	@Test
	public void receiverPostsNothingOutsideThePregnancy() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent alarm = new Intent(app(), com.ralnetra.haoyun.content.NotificationBroadcastReceiver.class);
		// The receiver is run directly, first with no due date and then with one ten days past,
		// which is only set and not saved. Outside the pregnancy, neither run posts anything.
		new com.ralnetra.haoyun.content.NotificationBroadcastReceiver().onReceive(app(), alarm);
		SettingsUtils.getMom(app()).setDueDate(new Date(System.currentTimeMillis() - 10 * (long) DateUtils.DAY_IN_MILLS));
		new com.ralnetra.haoyun.content.NotificationBroadcastReceiver().onReceive(app(), alarm);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
