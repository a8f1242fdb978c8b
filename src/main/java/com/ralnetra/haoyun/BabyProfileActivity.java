/*
 * Lets the user edit the stored baby's name and gender. onResume calls updateView, which loads the
 * Baby from SettingsUtils into the name field and the three gender buttons. The gender handlers
 * keep one button selected and record the choice in gender. onPause calls saveBabyProfile, which
 * writes the name and gender back into that same Baby, sends tracker events and calls
 * SettingsUtils.saveBaby. Because baby is set only in updateView, the resume step must run before
 * the pause step.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetra.haoyun.bean.Baby;
import com.ralnetra.haoyun.util.SettingsUtils;

/**
 * 宝宝名称
 * 
 */
public class BabyProfileActivity extends AbstractActivity {
	private static final String TAG = BabyProfileActivity.class
			.getSimpleName();

	/**
	 * Refetched on every resume and changed in place on pause; SettingsUtils.saveBaby is given
	 * only the context, not this object.
	 */
	Baby baby;
	EditText editName;
	// 1 = boy, 2 = girl, 0 = unknown
	int gender;
	Button btnBoy, btnGirl, btnUnknown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editName = (EditText) findViewById(R.id.edit_baby_name);
		btnBoy = (Button) findViewById(R.id.btn_boy);
		btnGirl = (Button) findViewById(R.id.btn_girl);
		btnUnknown = (Button) findViewById(R.id.btn_unknown);
	}

	/**
	 * Runs on every resume, so anything saved while another screen such as BabyNameActivity was
	 * open shows when the user returns.
	 */
	private void updateView() {
		baby = SettingsUtils.getBaby(getApplicationContext());
		String name = baby.getName();
		Log.d(TAG, "name = " + name);
		editName.setText(name);

		// Seeding gender from the stored value means a save with no button tapped writes the same
		// gender back.
		gender = baby.getGender();
		Log.d(TAG, "gender = " + gender);
		btnBoy.setSelected(baby.getGender() == 1);
		btnGirl.setSelected(baby.getGender() == 2);
		btnUnknown.setSelected(baby.getGender() == 0);
	}

	public void setGenderBoy(View v) {
		btnBoy.setSelected(true);
		btnGirl.setSelected(false);
		btnUnknown.setSelected(false);
		gender = 1;
	}

	public void setGenderGirl(View v) {
		btnBoy.setSelected(false);
		btnGirl.setSelected(true);
		btnUnknown.setSelected(false);
		gender = 2;
	}

	public void setGenderUnkown(View v) {
		btnBoy.setSelected(false);
		btnGirl.setSelected(false);
		btnUnknown.setSelected(true);
		gender = 0;
	}

	public void startBabyNameActivity(View v) {
		startActivity(BabyNameActivity.class);
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.baby_profile;
	}

	private void saveBabyProfile() {
		baby.setName(editName.getText().toString());
		baby.setGender(gender);

		// Sends two events per save: one for naming, then one for the gender label, where any
		// value other than 1 or 2 is reported as "UNK".
		tracker.trackEvent("Settings", "Baby", "Naming", 1);
		String trackerString;
		if (this.gender == 1) {
			trackerString = "Boy";
		} else if (this.gender == 2) {
			trackerString = "Girl";
		} else {
			trackerString = "UNK";
		}
		tracker.trackEvent("Settings", "Baby", trackerString, 1);

		SettingsUtils.saveBaby(getApplicationContext());
	}

	@Override
	protected void onResume() {
		updateView();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saving in onPause stores the edits whichever way the user leaves the screen.
		saveBabyProfile();
		super.onPause();
	}
}
