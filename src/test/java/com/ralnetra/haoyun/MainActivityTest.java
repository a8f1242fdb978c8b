package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.ralnetra.haoyun.util.DateUtils;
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

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	private void skipHelp() {
		FirstRunUtils.alreadyRun(RuntimeEnvironment.getApplication(), FirstRunUtils.ACTIVITY_MAIN);
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDueDateFiguresAndOpensMenuEntry() {
		skipHelp();
		// 100 days (and a half) left: day 180 of the pregnancy, week 26, its 5th day.
		Date dueDate = new Date(System.currentTimeMillis() + 100 * (long) DateUtils.DAY_IN_MILLS + DateUtils.DAY_IN_MILLS / 2);
		SettingsUtils.getMom(RuntimeEnvironment.getApplication()).setName("小美");
		SettingsUtils.getMom(RuntimeEnvironment.getApplication()).setDueDate(dueDate);
		SettingsUtils.saveMom(RuntimeEnvironment.getApplication());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("小美", text(activity, R.id.username));
		assertEquals("孕26周", text(activity, R.id.text_baby_weeks));
		assertEquals("第5天", text(activity, R.id.text_baby_days));
		assertEquals("距预产期还有100天", text(activity, R.id.text_left_days));
		assertEquals(View.GONE, activity.findViewById(R.id.text_warning).getVisibility());

		Gallery menu = (Gallery) activity.findViewById(R.id.menu_gallery);
		int position = menu.getAdapter().getCount() - 1;
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getAdapter().getItemId(position));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyAlbumActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void warnsWithoutDueDateAndPastWeek40() {
		skipHelp();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.warning_0), text(activity, R.id.text_warning));

		SettingsUtils.getMom(activity).setDueDate(new Date(System.currentTimeMillis() - 10 * (long) DateUtils.DAY_IN_MILLS));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.warning_41), text(activity, R.id.text_warning));
	}

	@Test
	public void firstRunHelpLeadsToDueDatePrompt() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MomProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(FirstRunUtils.isFirstRun(activity, FirstRunUtils.ACTIVITY_MAIN));
	}

	@Test
	public void asksForRatingOnEveryThirdStartUntilGraded() {
		skipHelp();
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(third).getNextStartedActivity();
		assertEquals("market://details?id=com.ralnetra.haoyun", market.getDataString());
		assertTrue(SettingsUtils.isGradedInAndroidMarket(third));

		for (int i = 0; i < 3; i++) {
			Robolectric.buildActivity(MainActivity.class).setup();
		}
		assertFalse(SettingsUtils.shouldGotoAndroidMarket(third));
	}
}
