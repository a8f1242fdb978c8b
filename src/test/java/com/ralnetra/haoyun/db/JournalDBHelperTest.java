package com.ralnetra.haoyun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ralnetra.haoyun.bean.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalDBHelperTest {

	private Journal journal(long id, String text) {
		Journal journal = new Journal();
		journal.setId(id);
		journal.setText(text);
		journal.setMood(Journal.Mood.HAPPY);
		journal.setWeight(55.5);
		journal.setWaist(80);
		return journal;
	}

	@Test
	public void savesUpdatesAndDeletesByDateId() {
		JournalDBHelper db = new JournalDBHelper(RuntimeEnvironment.getApplication());
		assertTrue(db.insertOrUpdate(journal(20140305, "first")));
		assertTrue(db.insertOrUpdate(journal(20140305, "second")));
		Journal stored = db.getJournal(20140305);
		assertEquals("second", stored.getText());
		assertEquals(Journal.Mood.HAPPY, stored.getMood());
		assertEquals(55.5, stored.getWeight(), 0.001);
		assertEquals(3, stored.getMonth());
		assertTrue(db.delete(20140305));
		assertNull(db.getJournal(20140305));
		assertFalse(db.delete(20140305));
	}

	@Test
	public void refusesInvalidIdsAndSelectsByMonth() {
		JournalDBHelper db = new JournalDBHelper(RuntimeEnvironment.getApplication());
		assertFalse(db.insertOrUpdate(journal(0, "none")));
		db.insertOrUpdate(journal(20140228, "feb"));
		db.insertOrUpdate(journal(20140301, "march 1"));
		db.insertOrUpdate(journal(20140331, "march 31"));
		db.insertOrUpdate(journal(20140401, "april"));
		assertEquals(2, db.getJournals(2014, 3).size());
		assertEquals("march 1", db.getJournals(2014, 3).get(0).getText());
		assertEquals(4, db.getAllJournals().size());
	}
}
