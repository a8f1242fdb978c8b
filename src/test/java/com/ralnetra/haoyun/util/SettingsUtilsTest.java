package com.ralnetra.haoyun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnetra.haoyun.TestState;
import com.ralnetra.haoyun.bean.Mom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	@Test
	public void momAndNotificationSurviveARestart() throws Exception {
		Mom mom = SettingsUtils.getMom(context);
		assertNull(mom.getDueDate());
		mom.setName("小美");
		mom.setDueDate("2027-06-01");
		mom.setOriginalWeight(52.3);
		SettingsUtils.saveMom(context);
		SettingsUtils.getNotification(context).setEnabled(false);
		SettingsUtils.setNotificationTime(20, 30);
		SettingsUtils.saveNotification(context);

		TestState.reset();
		mom = SettingsUtils.getMom(context);
		assertEquals("小美", mom.getName());
		assertEquals("2027-06-01", mom.getDueDateAsString());
		assertEquals("3", mom.getOriginalWeight2String());
		assertFalse(SettingsUtils.getNotification(context).isEnabled());
		assertEquals(20, SettingsUtils.getNotificationHour(context));
		assertEquals(30, SettingsUtils.getNotificationMinute(context));
	}

	@Test
	public void closedAdsStayHiddenForAWeek() {
		assertTrue(SettingsUtils.checkAdsEnable(context, "home"));
		SettingsUtils.setAdsDisableDate(context, "home");
		assertFalse(SettingsUtils.checkAdsEnable(context, "home"));
		assertTrue(SettingsUtils.checkAdsEnable(context, "other"));

		Date eightDaysAgo = DateUtils.runTimeMachine(DateUtils.getToday(), 8);
		SettingsUtils.getSharedPreferences(context).edit().putString("ads.duedatehome", DateUtils.transform(eightDaysAgo)).commit();
		assertTrue(SettingsUtils.checkAdsEnable(context, "home"));
	}
}
