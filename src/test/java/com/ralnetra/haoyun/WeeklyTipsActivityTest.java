package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.FirstRunUtils;
import com.ralnetra.haoyun.util.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WeeklyTipsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	private WeeklyTipsActivity open(int week) {
		FirstRunUtils.alreadyRun(RuntimeEnvironment.getApplication(), "activity.weekly_tips");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyTipsActivity.class).putExtra("week_index", week);
		return Robolectric.buildActivity(WeeklyTipsActivity.class, intent).setup().get();
	}

	private WebView page(WeeklyTipsActivity activity) {
		return (WebView) activity.findViewById(R.id.tips_content);
	}

	private void clickLink(WeeklyTipsActivity activity, String url) {
		WebView view = page(activity);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
	}

	private String lastUrl(WeeklyTipsActivity activity) {
		return shadowOf(page(activity)).getLastLoadedUrl();
	}

	@Test
	public void homeMenuOpensTheDueDateWeekAndItsBigPicture() {
		FirstRunUtils.alreadyRun(RuntimeEnvironment.getApplication(), FirstRunUtils.ACTIVITY_MAIN);
		// 100 days (and a half) left: week 26.
		SettingsUtils.getMom(RuntimeEnvironment.getApplication()).setDueDate(new Date(System.currentTimeMillis() + 100 * (long) DateUtils.DAY_IN_MILLS + DateUtils.DAY_IN_MILLS / 2));
		Intent tips = Screens.tapHomeMenu(R.drawable.menu_weekly_tips);
		assertEquals(WeeklyTipsActivity.class.getName(), tips.getComponent().getClassName());

		// First open: the help of WeeklyInfo.txt shows by itself.
		WeeklyTipsActivity activity = Robolectric.buildActivity(WeeklyTipsActivity.class, tips).setup().get();
		assertEquals("file:///android_asset/weekly_tips/week26.html", lastUrl(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("孕周提醒", shadowOf(help).getTitle().toString());
		assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().startsWith("这里按孕周介绍"));
		// The ad banner arrives after a second.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ads_container_ad)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_cancel).getVisibility());

		clickLink(activity, "file://BigPicture");
		Intent pics = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeeklyPicsActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals(26, pics.getIntExtra("week_index", 0));

		// A remote page opens in the browser; the tip page, with its script bridge, stays.
		clickLink(activity, "http://m.example/page");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.example/page", browser.getDataString());
		assertEquals("file:///android_asset/weekly_tips/week26.html", lastUrl(activity));
		((ViewGroup) activity.findViewById(R.id.bar_ralnetra_com)).getChildAt(0).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void weeksAreClampedAndTheArrowsWrapAround() {
		WeeklyTipsActivity activity = open(45);
		assertEquals("file:///android_asset/weekly_tips/week40.html", lastUrl(activity));
		clickLink(activity, "file://onRightArrowClicked");
		assertEquals("file:///android_asset/weekly_tips/week1.html", lastUrl(activity));
		clickLink(activity, "file://onLeftArrowClicked");
		assertEquals("file:///android_asset/weekly_tips/week40.html", lastUrl(activity));
		clickLink(activity, "file://onLeftArrowClicked");
		assertEquals("file:///android_asset/weekly_tips/week39.html", lastUrl(activity));

		assertEquals("file:///android_asset/weekly_tips/week1.html", lastUrl(open(0)));
		for (int week = 1; week <= 40; week++) {
			String html = FileUtils.readAsString(activity, "weekly_tips/week" + week + ".html");
			for (String part : new String[] { "function setTextSize(s, c)", "file://BigPicture", "file://onLeftArrowClicked", "file://onRightArrowClicked" }) {
				assertTrue(week + ": " + part, html.contains(part));
			}
		}
	}

	@Test
	public void zoomStopsAtItsLimits() throws Exception {
		WeeklyTipsActivity activity = open(10);
		View increase = activity.findViewById(R.id.btn_increase);
		View decrease = activity.findViewById(R.id.btn_decrease);
		for (int i = 0; i < 5; i++) {
			increase.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setTextSize(17, 18)", lastUrl(activity));
		assertFalse(increase.isEnabled());
		for (int i = 0; i < 7; i++) {
			decrease.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setTextSize(11, 12)", lastUrl(activity));
		assertFalse(decrease.isEnabled());
		assertTrue(increase.isEnabled());

		// The page's script calls the bridge on a thread of its own.
		Object zoomer = shadowOf(page(activity)).getJavascriptInterface("zoomer");
		Throwable[] failure = new Throwable[1];
		Thread script = new Thread(() -> ((WeeklyTipsActivity.TextZoomer) zoomer).zoomIn());
		script.setUncaughtExceptionHandler((thread, error) -> failure[0] = error);
		script.start();
		script.join();
		assertNull(failure[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setTextSize(12, 13)", lastUrl(activity));
		assertTrue(decrease.isEnabled());
	}
}
