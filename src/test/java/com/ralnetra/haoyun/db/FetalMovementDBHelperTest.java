package com.ralnetra.haoyun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ralnetra.haoyun.bean.FetalMovement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FetalMovementDBHelperTest {

	@Test
	public void sessionsRoundTripNewestFirst() {
		FetalMovementDBHelper db = new FetalMovementDBHelper(RuntimeEnvironment.getApplication());
		FetalMovement first = new FetalMovement();
		first.addTime(5);
		first.addTime(70);
		first.setDuration(90);
		assertTrue(db.insert(first));
		FetalMovement second = new FetalMovement();
		second.setQuit(true);
		assertTrue(db.insert(second));

		FetalMovement stored = db.getFetalMovement(first.getId());
		assertEquals(Arrays.asList(5, 70), stored.getTimes());
		assertEquals(90, stored.getDuration());
		assertEquals(second.getId(), db.getAllFetalMovements().get(0).getId());
		assertTrue(db.getAllFetalMovements().get(0).isQuit());

		stored.addTime(200);
		stored.setDuration(300);
		assertTrue(db.update(stored));
		assertEquals(3, db.getFetalMovement(first.getId()).getCount());
		assertTrue(db.delete(first.getId()));
		assertNull(db.getFetalMovement(first.getId()));
	}
}
