/*
 * Builds the home screen from the stored settings and reopens onto it each time it comes to the
 * front. onCreate binds the views, fills the gallery menu from _menuResourceIds and routes each
 * tap to its screen, then counts this start and may offer the grade prompt. onResume calls
 * updateView, which reads the Mom and Baby from SettingsUtils and derives the pregnancy figures
 * from the due date. A picture result is handed to the inherited _pictureHandler as the new
 * avatar.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Baby;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.FirstRunUtils;
import com.ralnetra.haoyun.util.PregnancyUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.SystemUtils;
import com.ralnetra.haoyun.widget.GalleryMenuAdapter;

/**
 * Home screen: the mother's and the baby's profile, the pregnancy week and days left, and a
 * gallery menu of the app's parts.
 */
public class MainActivity extends AbstractActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	protected static final String HELP_FILE = "Main.txt";

	/**
	 * The only dialog id this class builds in onCreateDialog; any other id goes to the superclass.
	 */
	private static final int DIALOG_GRADE = 3;

	/**
	 * Menu icons in display order; the icon's drawable id tells which part a tap opens.
	 */
	private int[] _menuResourceIds = { R.drawable.menu_weekly_tips, R.drawable.menu_journal, R.drawable.menu_fetal_movement, R.drawable.menu_baby_name, R.drawable.menu_baby_gender, R.drawable.menu_born, R.drawable.menu_food, R.drawable.menu_shop_info, R.drawable.menu_experts, R.drawable.menu_album };

	private ImageView _avatar;
	private TextView _username;
	private TextView _babyName;
	private ImageView _babyGender;
	private TextView _babyWeeks;
	private TextView _babyDays;
	private TextView _leftDays;
	private TextView _warning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_avatar = (ImageView) findViewById(R.id.avatar);
		_username = (TextView) findViewById(R.id.username);
		_babyName = (TextView) findViewById(R.id.text_baby_name);
		_babyGender = (ImageView) findViewById(R.id.baby_gender);
		_babyWeeks = (TextView) findViewById(R.id.text_baby_weeks);
		_babyDays = (TextView) findViewById(R.id.text_baby_days);
		_leftDays = (TextView) findViewById(R.id.text_left_days);
		_warning = (TextView) findViewById(R.id.text_warning);

		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(SettingsActivity.class);
			}
		});

		Gallery g = (Gallery) findViewById(R.id.menu_gallery);
		// Each menu icon cell is 90dip square, converted to pixels for the device's density.
		g.setAdapter(new GalleryMenuAdapter(this, _menuResourceIds, SystemUtils.getPxFromDip(90), SystemUtils.getPxFromDip(90)));
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Cases match the item id rather than the position, so reordering _menuResourceIds
				// moves an icon without changing what it opens.
				switch ((int) id) {
				case R.drawable.menu_born:
					tracker.trackEvent("Home", "BirthPrepare", "", 1);
					startActivity(BornMainActivity.class);
					break;
				case R.drawable.menu_shop_info:
					tracker.trackEvent("Home", "Store", "", 1);
					startActivity(ShopInfoCitiesActivity.class);
					break;
				case R.drawable.menu_fetal_movement:
					tracker.trackEvent("Home", "Quickening", "", 1);
					startActivity(FetalMovementHistoryActivity.class);
					break;
				case R.drawable.menu_weekly_tips: {
					tracker.trackEvent("Home", "WeeklyNotice", "", 1);
					Mom mom = SettingsUtils.getMom(getApplicationContext());
					Bundle extras = new Bundle();
					// Week index for the tips screen: days left to the due date, then days of
					// pregnancy, then the week. This uses getDueDate(true), whereas updateView
					// first checks getDueDate() for null.
					extras.putInt(WeeklyTipsActivity.WEEK_INDEX, PregnancyUtils.getBabyWeeks(PregnancyUtils.getBabyDays(PregnancyUtils.getLeftDays(mom.getDueDate(true)))));
					startActivity(WeeklyTipsActivity.class, extras);
					break;
				}
				case R.drawable.menu_journal:
					tracker.trackEvent("Home", "Journal", "", 1);
					startActivity(JournalActivity.class);
					break;
				case R.drawable.menu_baby_name:
					tracker.trackEvent("Home", "Naming", "", 1);
					startActivity(BabyNameActivity.class);
					break;
				case R.drawable.menu_baby_gender:
					tracker.trackEvent("Home", "BoyAndGirl", "", 1);
					startActivity(BabyGenderActivity.class);
					break;
				case R.drawable.menu_food:
					startActivity(WeeklyCookbookMainActivity.class);
					break;
				case R.drawable.menu_experts:
					tracker.trackEvent("Home", "ExpertsQandA", "", 1);
					startActivity(AccountsExpertQAActivity.class);
					break;
				case R.drawable.menu_album:
					tracker.trackEvent("Home", "MyAlbum", "", 1);
					startActivity(MyAlbumActivity.class);
					break;
				// An id with no case does nothing.
				default:
					break;
				}
			}
		});

		// The start is counted before the check, so shouldGotoAndroidMarket sees this start too.
		// firstRun() runs first, and when it returns true the && skips the market check, so no
		// grade prompt shows on a first run.
		SettingsUtils.increaseStartupTimes(getApplicationContext());
		if (!firstRun() && SettingsUtils.shouldGotoAndroidMarket(getApplicationContext())) {
			showDialog(DIALOG_GRADE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so edits made on the profile or settings screens show on
		// return.
		updateView();
	}

	private void updateView() {
		Mom mom = SettingsUtils.getMom(getApplicationContext());
		_username.setText(mom.getName());
		// With no readable avatar file the default drawable is shown.
		Bitmap avatar = FileUtils.readAsBitmap(Mom.getAvatar());
		if (avatar != null) {
			_avatar.setImageBitmap(avatar);
		} else {
			_avatar.setImageResource(R.drawable.avatar_default);
		}

		Baby baby = SettingsUtils.getBaby(getApplicationContext());
		_babyName.setText(baby.getName());
		// Gender 1 shows the boy icon and 2 the girl icon; any other value shows the unknown icon.
		_babyGender.setImageResource(baby.getGender() == 1 ? R.drawable.gender_boy
				: baby.getGender() == 2 ? R.drawable.gender_girl : R.drawable.gender_unkown);

		// Stays 0 without a due date, so the pregnancy texts are cleared and warning_0 shows
		// below.
		int weeks = 0;
		if (mom.getDueDate() != null) {
			int leftDays = PregnancyUtils.getLeftDays(mom.getDueDate());
			int days = PregnancyUtils.getBabyDays(leftDays);
			weeks = PregnancyUtils.getBabyWeeks(days);
			_babyWeeks.setText(getString(R.string.baby_weeks, weeks));
			_babyDays.setText(getString(R.string.baby_days, PregnancyUtils.getBabyWeekDays(days)));
			_leftDays.setText(getString(R.string.left_days, leftDays));
		} else {
			_babyWeeks.setText("");
			_babyDays.setText("");
			_leftDays.setText("");
		}

		// For example, weeks 0 shows warning_0, weeks 41 shows warning_41, and weeks 1 to 40 hide
		// the warning.
		if (weeks < 1) {
			_warning.setText(R.string.warning_0);
			_warning.setVisibility(View.VISIBLE);
		} else if (weeks > 40) {
			_warning.setText(R.string.warning_41);
			_warning.setVisibility(View.VISIBLE);
		} else {
			_warning.setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_GRADE) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this).setTitle(R.string.graded_in_android_market_title)
				.setMessage(R.string.graded_in_android_market_message)
				.setPositiveButton(R.string.graded_now, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Records that the app was graded, then leaves for the market. "Later"
						// only cancels and saves nothing.
						SettingsUtils.saveGradedInAndroidMarket(getApplicationContext());
						gotoAndroidMarket();
					}
				}).setNegativeButton(R.string.graded_later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}

	@Override
	protected void autoPopupDueDateSetting() {
		super.autoPopupDueDateSetting();
		// After the base behaviour, opens the profile screen where the due date is set.
		startActivity(MomProfileActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// _pictureHandler is inherited and stays null until a picture pick has been set up. Any
		// result is passed to saveAvatar, whatever its request code.
		if (_pictureHandler != null) {
			_pictureHandler.saveAvatar(data);
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.main;
	}

	@Override
	protected String getHelpTitle() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	protected String getHelpFilename() {
		return HELP_FILE;
	}

	@Override
	protected String getFirstRunKey() {
		return FirstRunUtils.ACTIVITY_MAIN;
	}
}
