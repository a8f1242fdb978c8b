/*
 * Robolectric tests of the baby-gender and blood-type prediction screens and of their result
 * screens. A prediction screen first shows a help dialog, closed by closeHelp; the tests then
 * enter input in its views and press btn_test. The result is read as the drawable resource of the
 * dialog's image_result, and bad or missing input gives an AlertDialog instead. The blood-type
 * rule, BloodType.test2, is also checked on its own, and each result screen is opened from an
 * intent carrying its extra.
 */
package com.ralnetra.haoyun;

import static com.ralnetra.haoyun.BabyNamingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralnetra.haoyun.BloodTypeActivity.BloodType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class GenderBloodTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/** Closes the first-run help after checking it reads the screen's help text. */
	private void closeHelp(String expected) {
		idle(600);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only a key word of the help text is checked, not the whole message.
		assertTrue(shadowOf(help).getMessage().toString().contains(expected));
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The drawable shown by the result dialog, after closing it with its own button. */
	private int shownResult() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// getCreatedFromResId returns the resource id the background was loaded from, so a result
		// is compared as a drawable id such as baby_gender_result_boy.
		int shown = shadowOf(dialog.findViewById(R.id.image_result).getBackground()).getCreatedFromResId();
		// The dialog's own cancel button must close it before the next prediction is made.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		return shown;
	}

	/**
	 * Both fields take strings, so empty input can be tried as well as numbers.
	 */
	private void enterAgeAndMonth(Activity gender, String age, String month) {
		((EditText) gender.findViewById(R.id.text_pregnancy_age)).setText(age);
		((EditText) gender.findViewById(R.id.text_pregnancy_month)).setText(month);
		gender.findViewById(R.id.btn_test).performClick();
	}

	@Test
	public void genderPredictionReadsTheChartCellOfAgeAndMonth() {
		Intent open = Screens.tapHomeMenu(R.drawable.menu_baby_gender);
		assertEquals(BabyGenderActivity.class.getName(), open.getComponent().getClassName());
		BabyGenderActivity gender = Robolectric.buildActivity(BabyGenderActivity.class).setup().get();
		closeHelp("受孕");
		// March, age 25: the 8th entry of the March row is 1, a boy.
		enterAgeAndMonth(gender, "25", "3");
		assertEquals(R.drawable.baby_gender_result_boy, shownResult());
		// January, age 18: the first entry of the January row is 0, a girl.
		enterAgeAndMonth(gender, "18", "1");
		assertEquals(R.drawable.baby_gender_result_girl, shownResult());
	}

	@Test
	public void genderPredictionRefusesAgesOutside18To45AndMonthsOutside1To12() {
		BabyGenderActivity gender = Robolectric.buildActivity(BabyGenderActivity.class).setup().get();
		closeHelp("受孕");
		// Each case lies just outside 18 to 45 years or 1 to 12 months, and the last is empty;
		// every case must give the same error title and message.
		String[][] wrong = { { "17", "3" }, { "46", "3" }, { "25", "0" }, { "25", "13" }, { "", "" } };
		for (String[] input : wrong) {
			enterAgeAndMonth(gender, input[0], input[1]);
			AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(error.isShowing());
			assertEquals(gender.getString(R.string.input_error), shadowOf(error).getTitle().toString());
			assertEquals(gender.getString(R.string.input_info_baby_gender), shadowOf(error).getMessage().toString());
			// The error is dismissed before the next case so the latest dialog is the new one.
			error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	@Test
	public void bloodTypesOfTheBabyFromBothParents() {
		BloodTypeActivity blood = Robolectric.buildActivity(BloodTypeActivity.class).setup().get();
		closeHelp("血型");
		// Pressing the button before any parent is chosen shows a hint instead of a result.
		blood.findViewById(R.id.btn_test).performClick();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(blood.getString(R.string.input_hint_blood_type), shadowOf(hint).getMessage().toString());
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Father A and mother B lead to the blood_type_result_oaabb drawable.
		blood.findViewById(R.id.image_dad_blood_type_a).performClick();
		blood.findViewById(R.id.image_mom_blood_type_b).performClick();
		blood.findViewById(R.id.btn_test).performClick();
		assertEquals(R.drawable.blood_type_result_oaabb, shownResult());

		blood.findViewById(R.id.image_dad_blood_type_o).performClick();
		blood.findViewById(R.id.image_mom_blood_type_o).performClick();
		// Picking O for the father deselects A: each parent holds one choice.
		assertFalse(blood.findViewById(R.id.image_dad_blood_type_a).isSelected());
		assertTrue(blood.findViewById(R.id.image_dad_blood_type_o).isSelected());
		blood.findViewById(R.id.btn_test).performClick();
		assertEquals(R.drawable.blood_type_result_o, shownResult());
	}

	@Test
	public void bloodTypesFollowAboInheritance() {
		// test2 returns the set of types a child of the two parents may have, e.g. AB and O give
		// only A or B.
		assertEquals(EnumSet.of(BloodType.A, BloodType.O), BloodType.test2(BloodType.A, BloodType.O));
		assertEquals(EnumSet.of(BloodType.A, BloodType.O), BloodType.test2(BloodType.A, BloodType.A));
		assertEquals(EnumSet.of(BloodType.A, BloodType.B), BloodType.test2(BloodType.AB, BloodType.O));
		assertEquals(EnumSet.of(BloodType.A, BloodType.B, BloodType.AB), BloodType.test2(BloodType.AB, BloodType.AB));
		// EnumSet equality ignores the order of listing, so B, A, AB matches the set for A, B, AB.
		assertEquals(EnumSet.of(BloodType.B, BloodType.A, BloodType.AB), BloodType.test2(BloodType.B, BloodType.AB));
	}

	@Test
	public void resultScreensShowTheirBackgroundAndCloseOnRetest() {
		Intent girl = new Intent(RuntimeEnvironment.getApplication(), BabyGenderResultActivity.class)
				.putExtra(BabyGenderActivity.BABY_IS_BOY, false);
		Activity result = Robolectric.buildActivity(BabyGenderResultActivity.class, girl).setup().get();
		View layout = result.findViewById(R.id.layout_baby_gender_result);
		assertEquals(R.drawable.baby_gender_girl_background, shadowOf(layout.getBackground()).getCreatedFromResId());
		result.findViewById(R.id.btn_retest).performClick();
		assertTrue(result.isFinishing());

		Intent types = new Intent(RuntimeEnvironment.getApplication(), BloodTypeResultActivity.class)
				.putStringArrayListExtra(BloodTypeActivity.BABY_BLOOD_TYPES, new ArrayList<String>(Arrays.asList("OA", "OO")));
		result = Robolectric.buildActivity(BloodTypeResultActivity.class, types).setup().get();
		layout = result.findViewById(R.id.layout_blood_type_result);
		assertEquals(R.drawable.blood_type_result_a_o_background, shadowOf(layout.getBackground()).getCreatedFromResId());
		result.findViewById(R.id.btn_retest).performClick();
		assertTrue(result.isFinishing());
	}
}
