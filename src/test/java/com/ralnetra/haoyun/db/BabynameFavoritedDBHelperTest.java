package com.ralnetra.haoyun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ralnetra.haoyun.bean.Babyname;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BabynameFavoritedDBHelperTest {

	@Test
	public void favouritesAreKeptPerGenderWithoutDuplicates() throws Exception {
		BabynameFavoritedDBHelper db = new BabynameFavoritedDBHelper(RuntimeEnvironment.getApplication());
		Babyname an = new Babyname(new JSONObject("{\"chinesename\":\"安\",\"name\":\"An\",\"gender\":\"Boy\"}"));
		Babyname anGirl = new Babyname(new JSONObject("{\"chinesename\":\"安\",\"name\":\"An\",\"gender\":\"Girl\"}"));
		assertTrue(db.insert(an));
		assertFalse(db.insert(an));
		assertTrue(db.insert(anGirl));
		assertEquals(1, db.getBabynames(Babyname.GENDER_BOY).size());
		assertEquals("安", db.getBabynames(Babyname.GENDER_GIRL).get(0).getChineseName());
		assertTrue(db.delete("An", Babyname.GENDER_BOY));
		assertFalse(db.exists("An", Babyname.GENDER_BOY));
		assertTrue(db.exists("An", Babyname.GENDER_GIRL));
	}
}
