/*
 * Checks that the three profile screens store what the user enters and show it again: the mother's
 * name and due date, her pre-pregnancy height, weight and waist, and the baby's name and gender.
 * Each screen is filled in through its views and then left by its done button or by running the
 * activity through to destroy. The stored values are then read back fresh through SettingsUtils.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.EditText;

import com.ralnetra.haoyun.bean.Baby;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.util.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivitiesTest {

	/**
	 * Reset around every test so that profiles stored by one test do not carry over to the next.
	 */
	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/**
	 * Settings are read from storage, as after a restart of the app.
	 */
	private Mom storedMom() throws Exception {
		TestState.reset();
		return SettingsUtils.getMom(RuntimeEnvironment.getApplication());
	}

	@Test
	public void momProfileSavesNameAndDueDateBothWays() throws Exception {
		MomProfileActivity activity = Robolectric.buildActivity(MomProfileActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.mother_name_edit)).setText("小美");
		((DatePicker) activity.findViewById(R.id.date)).updateDate(2027, 5, 1);
		// Done saves and finishes the screen; DatePicker months are zero-based, so month 5 is June
		// in the stored date.
		activity.findViewById(R.id.btn_done).performClick();
		assertTrue(activity.isFinishing());
		Mom mom = storedMom();
		assertEquals("小美", mom.getName());
		assertEquals("2027-06-01", mom.getDueDateAsString());

		activity = Robolectric.buildActivity(MomProfileActivity.class).setup().get();
		// Switches the picker's meaning to the first day of the last period; the due date is then
		// worked out as 280 days after the picked day.
		activity.findViewById(R.id.btn_LastMenstruation).performClick();
		((DatePicker) activity.findViewById(R.id.date)).updateDate(2027, 0, 1);
		activity.findViewById(R.id.btn_done).performClick();
		// 280 days after 1 January 2027.
		assertEquals("2027-10-08", storedMom().getDueDateAsString());
	}

	@Test
	public void prePregnancyFiguresSaveAndShowAgain() throws Exception {
		ActivityController<MomOriginalActivity> controller = Robolectric.buildActivity(MomOriginalActivity.class).setup();
		MomOriginalActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.edit_height)).setText("162");
		((EditText) activity.findViewById(R.id.edit_weight_1)).setText("52");
		((EditText) activity.findViewById(R.id.edit_weight_2)).setText("3");
		((EditText) activity.findViewById(R.id.edit_waist)).setText("68");
		// No button saves this screen: the figures are expected to be stored as the activity is
		// paused, stopped and destroyed.
		controller.pause().stop().destroy();
		Mom mom = storedMom();
		assertEquals(162, mom.getHeight());
		// The two weight fields are the whole part and the tenth: 52 and 3 make 52.3.
		assertEquals(52.3, mom.getOriginalWeight(), 0.001);

		activity = Robolectric.buildActivity(MomOriginalActivity.class).setup().get();
		assertEquals("162", ((EditText) activity.findViewById(R.id.edit_height)).getText().toString());
		assertEquals("52", ((EditText) activity.findViewById(R.id.edit_weight_1)).getText().toString());
		assertEquals("3", ((EditText) activity.findViewById(R.id.edit_weight_2)).getText().toString());
		assertEquals("68", ((EditText) activity.findViewById(R.id.edit_waist)).getText().toString());
	}

	@Test
	public void babyProfileSavesNameAndGender() throws Exception {
		ActivityController<BabyProfileActivity> controller = Robolectric.buildActivity(BabyProfileActivity.class).setup();
		BabyProfileActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.edit_baby_name)).setText("安安");
		activity.findViewById(R.id.btn_girl).performClick();
		// This screen is left the same way as the pre-pregnancy screen, and storage is read back
		// after a reset.
		controller.pause().stop().destroy();
		TestState.reset();
		Baby baby = SettingsUtils.getBaby(RuntimeEnvironment.getApplication());
		assertEquals("安安", baby.getName());
		// The girl button stores gender 2.
		assertEquals(2, baby.getGender());

		activity = Robolectric.buildActivity(BabyProfileActivity.class).setup().get();
		// On reopening, the stored gender selects the girl button again and the name is put back
		// in its field.
		assertTrue(activity.findViewById(R.id.btn_girl).isSelected());
		assertEquals("安安", ((EditText) activity.findViewById(R.id.edit_baby_name)).getText().toString());
	}
}
