package com.ralnetra.haoyun.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PregnancyUtilsTest {

	@Test
	public void weeksAndDaysAreOneBased() {
		assertEquals(1, PregnancyUtils.getBabyWeeks(1));
		assertEquals(1, PregnancyUtils.getBabyWeeks(7));
		assertEquals(2, PregnancyUtils.getBabyWeeks(8));
		assertEquals(7, PregnancyUtils.getBabyWeekDays(14));
		assertEquals(1, PregnancyUtils.getBabyWeekDays(15));
		assertEquals(0, PregnancyUtils.getBabyWeeks(-3));
		assertEquals(0, PregnancyUtils.getBabyWeekDays(-3));
	}

	@Test
	public void dueDateGivesDaysLeftAndWeek() {
		long day = DateUtils.DAY_IN_MILLS;
		Date dueDate = new Date(System.currentTimeMillis() + 100 * day + day / 2);
		int left = PregnancyUtils.getLeftDays(dueDate);
		assertEquals(100, left);
		assertEquals(180, PregnancyUtils.getBabyDays(left));
		assertEquals(26, PregnancyUtils.getBabyWeeks(180));
		Date due = new Date(1_000_000 * day);
		assertEquals(40, PregnancyUtils.getBabyWeeks(due, new Date(due.getTime() - 1)));
	}
}
