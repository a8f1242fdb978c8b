/*
 * Loads the mother's name and due date into the form, then writes them back when Done is tapped. A
 * single date picker is read in one of two modes held in _fromLastPeriod. getDueDate turns the
 * picker's day into a due date, adding PregnancyUtils.PREGNANCY_DAYS in last-period mode. Each
 * picker change or mode switch rewrites the due-date text. save stores the Mom and calls
 * enableNotification again when the notification is on.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.PregnancyUtils;
import com.ralnetra.haoyun.util.SettingsUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The mother's name and due date. The date is picked either as the due date itself or as the
 * first day of the last period, from which the due date is 280 days on.
 */
public class MomProfileActivity extends AbstractActivity {

	private static final String TAG = MomProfileActivity.class.getSimpleName();

	private EditText _editName;
	private Button _btnDueDate;
	private Button _btnLastPeriod;
	private DatePicker _datePicker;
	private TextView _showDate;

	/**
	 * True while the picker holds the first day of the last period rather than the due date.
	 */
	private boolean _fromLastPeriod = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_editName = (EditText) findViewById(R.id.mother_name_edit);
		_btnDueDate = (Button) findViewById(R.id.btn_EDC);
		_btnLastPeriod = (Button) findViewById(R.id.btn_LastMenstruation);
		_datePicker = (DatePicker) findViewById(R.id.date);
		_showDate = (TextView) findViewById(R.id.showDate);

		Mom mom = SettingsUtils.getMom(getApplicationContext());
		_editName.setText(mom.getName());

		Calendar c = Calendar.getInstance();
		// The picker starts on the stored due date, so the initial mode must be the due-date mode.
		c.setTime(mom.getDueDate(true));
		_datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Any picker change recomputes and shows the resulting due date.
						updateDueDateText();
					}
				});

		_btnDueDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFromLastPeriod(false);
			}
		});
		_btnLastPeriod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.trackEvent("Settings", "NameAndDoB", "LastestPeriod", 1);
				setFromLastPeriod(true);
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});

		// Starts in due-date mode to match the picker's initial date and to set the button
		// selection and text.
		setFromLastPeriod(false);
	}

	private void setFromLastPeriod(boolean fromLastPeriod) {
		// The picker keeps its date when the mode changes; only its meaning changes, so the shown
		// due date moves by PREGNANCY_DAYS.
		_fromLastPeriod = fromLastPeriod;
		_btnDueDate.setSelected(!fromLastPeriod);
		_btnLastPeriod.setSelected(fromLastPeriod);
		updateDueDateText();
	}

	/**
	 * The due date that the picker stands for in the current mode.
	 */
	private Date getDueDate() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the returned Date falls at midnight of the picked
		// day.
		c.clear();
		c.set(_datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth());
		if (_fromLastPeriod) {
			// In last-period mode the picked day is the period's first day, and the due date is
			// that day plus PREGNANCY_DAYS.
			c.add(Calendar.DATE, PregnancyUtils.PREGNANCY_DAYS);
		}
		return c.getTime();
	}

	private void updateDueDateText() {
		String tip = getString(_fromLastPeriod ? R.string.str_dateMessage2 : R.string.str_dateMessage);
		_showDate.setText(tip + "\n" + getString(R.string.str_EDCMessage, DateUtils.transform(getDueDate())));
	}

	private void save() {
		Mom mom = SettingsUtils.getMom(getApplicationContext());
		// The name is stored trimmed.
		mom.setName(_editName.getText().toString().trim());
		mom.setDueDate(getDueDate());
		SettingsUtils.saveMom(getApplicationContext());
		// When the notification is on, enableNotification is called again after the new due date
		// is saved. When it is off, nothing is armed.
		if (SettingsUtils.getNotification(getApplicationContext()).isEnabled()) {
			SettingsUtils.enableNotification(this, true);
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.mom_profile;
	}
}
