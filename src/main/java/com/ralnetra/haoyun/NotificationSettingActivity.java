/*
 * Binds two cyclic wheels whose item index equals the hour (0 to 23) or the minute (0 to 59), and
 * starts them at the stored time. save copies the wheels into the settings, persists them and
 * calls enableNotification with the stored on/off flag. Both a toggle change and every onPause
 * call save, so the chosen time is kept even when the toggle is never touched.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.AssembleButton;
import com.ralnetra.haoyun.widget.BabynameArrayWheelAdapter;
import com.ralnetra.haoyun.widget.wheel.WheelView;

/**
 * The weekly notification: a toggle turns it on or off, two wheels set its hour and minute. Each
 * change of the toggle and every pause saves the setting and arms or cancels the alarm.
 */
public class NotificationSettingActivity extends AbstractActivity {

	private WheelView _hour;
	private WheelView _minute;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_hour = (WheelView) findViewById(R.id.hour);
		// Twenty-four labels, so the wheel's index is the hour itself.
		_hour.setViewAdapter(new BabynameArrayWheelAdapter<String>(this, numbers(24)));
		_hour.setCyclic(true);
		_hour.setCurrentItem(SettingsUtils.getNotificationHour(getApplicationContext()));

		_minute = (WheelView) findViewById(R.id.minute);
		_minute.setViewAdapter(new BabynameArrayWheelAdapter<String>(this, numbers(60)));
		_minute.setCyclic(true);
		_minute.setCurrentItem(SettingsUtils.getNotificationMinute(getApplicationContext()));

		((AssembleButton) findViewById(R.id.assemble_notification)).setOnToggleCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is set on the shared notification settings first, so save() below reads
				// the new value.
				SettingsUtils.getNotification(getApplicationContext()).setEnabled(isChecked);
				save();
			}
		});
	}

	/**
	 * "00", "01", ... up to count - 1.
	 */
	private static String[] numbers(int count) {
		String[] numbers = new String[count];
		for (int i = 0; i < count; i++) {
			// Pads to two digits: 7 gives "07".
			numbers[i] = String.format("%02d", i);
		}
		return numbers;
	}

	private void save() {
		// Wheel indexes are used directly as the hour and minute, since numbers(n) puts label i at
		// index i.
		SettingsUtils.setNotificationTime(_hour.getCurrentItem(), _minute.getCurrentItem());
		SettingsUtils.saveNotification(getApplicationContext());
		// Arms or cancels the alarm according to the stored flag.
		SettingsUtils.enableNotification(this, SettingsUtils.getNotification(getApplicationContext()).isEnabled());
	}

	@Override
	protected void onPause() {
		// Saves before calling super, so leaving the screen keeps the wheel time.
		save();
		super.onPause();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.notification_setting;
	}
}
