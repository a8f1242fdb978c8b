/*
 * Shows the stored pre-pregnancy height, weight and waist in four fields and writes them back to
 * the Mom settings in onPause. A non-positive height or waist shows as an empty field. The weight
 * is split into a whole-kilogram field and a tenths field that are joined again on save.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.widget.EditText;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;

/**
 * The mother's height, weight before pregnancy (kilograms and tenths) and waist. Saved when the
 * screen is left.
 */
public class MomOriginalActivity extends AbstractActivity {

	private EditText _editHeight;
	private EditText _editWeight1;
	private EditText _editWeight2;
	private EditText _editWaist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_editHeight = (EditText) findViewById(R.id.edit_height);
		_editWeight1 = (EditText) findViewById(R.id.edit_weight_1);
		_editWeight2 = (EditText) findViewById(R.id.edit_weight_2);
		_editWaist = (EditText) findViewById(R.id.edit_waist);

		Mom mom = SettingsUtils.getMom(getApplicationContext());
		// A height of 0 or less means unset and shows as an empty field rather than "0".
		_editHeight.setText(mom.getHeight() > 0 ? mom.getHeight() + "" : "");
		_editWeight1.setText(mom.getOriginalWeight1String());
		_editWeight2.setText(mom.getOriginalWeight2String());
		_editWaist.setText(mom.getOriginalWaist() > 0 ? mom.getOriginalWaist() + "" : "");
	}

	@Override
	protected void onPause() {
		tracker.trackEvent("Settings", "Stature", "StatureBe4Preg", 1);
		Mom mom = SettingsUtils.getMom(getApplicationContext());
		mom.setHeight(StringUtils.toInt(_editHeight.getText().toString()));
		// Kilograms plus tenths over 10.0 as a double: "58" and "5" give 58 + 0.5 = 58.5. The
		// second field is not limited to one digit, so "25" would add 2.5.
		mom.setOriginalWeight(StringUtils.toInt(_editWeight1.getText().toString())
				+ StringUtils.toInt(_editWeight2.getText().toString()) / 10.0);
		mom.setOriginalWaist(StringUtils.toInt(_editWaist.getText().toString()));
		// saveMom takes no Mom, so it saves the instance getMom hands out, which is the one just
		// edited.
		SettingsUtils.saveMom(getApplicationContext());
		// Saves before calling super, while the fields are still readable.
		super.onPause();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.mom_original;
	}
}
