/*
 * Robolectric tests of the journal screen, its month calendar, the shape trend screen and the
 * weight and waist graph handlers. An entry is keyed by its day as a yyyymmdd number, e.g.
 * 20240105, passed to the screens as KEY_JOURNAL_DATE and used as the id in JournalDBHelper. Tests
 * seed entries with store(), open a screen on a day, drive its views and dialogs, then check the
 * database or reopen the screen to see what was kept. Tests that change the default time zone or
 * locale restore it in a finally block so later tests run under the usual settings.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.db.JournalDBHelper;
import com.ralnetra.haoyun.shape.WaistGraphHandler;
import com.ralnetra.haoyun.shape.WeightGraphHandler;
import com.ralnetra.haoyun.util.FirstRunUtils;
import com.ralnetra.haoyun.util.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JournalActivitiesTest {

	/**
	 * Opened on the application context in setUp; seeds entries and reads back what the screens
	 * stored.
	 */
	private JournalDBHelper _db;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		FirstRunUtils.alreadyRun(RuntimeEnvironment.getApplication(), FirstRunUtils.ACTIVITY_JOURNAL);
		_db = new JournalDBHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/**
	 * A weight or waist of 0 stands for no figure: the handler test expects such entries left out
	 * of the series.
	 */
	private Journal store(long id, String text, Journal.Mood mood, double weight, int waist) {
		Journal journal = new Journal();
		journal.setId(id);
		journal.setText(text);
		journal.setMood(mood);
		journal.setWeight(weight);
		journal.setWaist(waist);
		_db.insertOrUpdate(journal);
		return journal;
	}

	/**
	 * setup runs the activity through create, start and resume, so its views are filled before the
	 * test reads them.
	 */
	private static ActivityController<JournalActivity> journal(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalActivity.class).putExtra(JournalActivity.KEY_JOURNAL_DATE, id);
		return Robolectric.buildActivity(JournalActivity.class, intent).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int imageRes(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static void ok(AlertDialog dialog) {
		// The app puts OK in the negative slot.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs work posted by the click before the test checks the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long millis(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear zeroes every field, including the time, so the result is local midnight of that
		// day.
		c.clear();
		// Calendar months start at 0, so December is set as 12 - 1 = 11.
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}

	@Test
	public void homeMenuOpensJournal() {
		assertEquals(JournalActivity.class.getName(), Screens.tapHomeMenu(R.drawable.menu_journal).getComponent().getClassName());
	}

	@Test
	public void entrySavedAndShownAgainOnThatDay() {
		// Opened from the home menu, the journal shows today; 100 days before the due date is week 26.
		Calendar today = Calendar.getInstance();
		// A clone, so adding 100 days leaves today untouched.
		Calendar due = (Calendar) today.clone();
		due.add(Calendar.DAY_OF_MONTH, 100);
		// %tF formats the date as yyyy-MM-dd.
		SettingsUtils.getMom(RuntimeEnvironment.getApplication()).setDueDate(String.format("%tF", due));
		ActivityController<JournalActivity> controller = Robolectric.buildActivity(JournalActivity.class).setup();
		JournalActivity activity = controller.get();
		// The regex puts a space between each pair of characters, so 2024.01.05 is shown as 2 0 2
		// 4 . 0 1 . 0 5.
		assertEquals(String.format("%tY.%<tm.%<td", today).replaceAll("(?<=.)(?=.)", " "), text(activity, R.id.text_date));
		assertEquals("26", text(activity, R.id.text_week));
		assertEquals(R.drawable.mood0_unkown, imageRes(activity.findViewById(R.id.image_mood)));

		((EditText) activity.findViewById(R.id.edit_journal)).setText("今天去产检了");
		activity.findViewById(R.id.image_mood).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mood_happy).performClick();
		// Picking a mood closes the mood dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.text_weight).performClick();
		AlertDialog shape = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shape.findViewById(R.id.edit_weight_1)).setText("62");
		((EditText) shape.findViewById(R.id.edit_weight_2)).setText("5");
		((EditText) shape.findViewById(R.id.edit_waist)).setText("80");
		ok(shape);
		assertEquals("62.5kg", text(activity, R.id.text_weight));
		// The screen is destroyed and a new one built, so the later checks see only what was
		// stored.
		controller.pause().stop().destroy();

		activity = Robolectric.buildActivity(JournalActivity.class).setup().get();
		assertEquals("今天去产检了", text(activity, R.id.edit_journal));
		assertEquals(R.drawable.mood5_happy, imageRes(activity.findViewById(R.id.image_mood)));
		assertEquals("62.5kg", text(activity, R.id.text_weight));
		assertEquals("80cm", text(activity, R.id.text_waist));
		// The shape dialog opens again with the stored figures.
		activity.findViewById(R.id.text_waist).performClick();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("62", ((EditText) again.findViewById(R.id.edit_weight_1)).getText().toString());
		assertEquals("5", ((EditText) again.findViewById(R.id.edit_weight_2)).getText().toString());
	}

	@Test
	public void flingToThePreviousDaySavesTheDayLeft() {
		// The entry for the day before is seeded so the fling has something to load.
		store(20240104, "昨天的日记", Journal.Mood.SHY, 0, 0);
		store(20240105, "原来的日记", Journal.Mood.HAPPY, 0, 0);
		JournalActivity activity = journal(20240105).get();
		((EditText) activity.findViewById(R.id.edit_journal)).setText("今天的日记");

		long t = SystemClock.uptimeMillis();
		// Four points moving right from x 100 to 300, 10 ms apart, form a fling toward the
		// previous day.
		float[] xs = { 100, 150, 250, 300 };
		for (int i = 0; i < xs.length; i++) {
			// The first event presses, the last lifts and the others move, so the screen sees one
			// complete gesture.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0));
		}
		assertEquals("2 0 2 4 . 0 1 . 0 4", text(activity, R.id.text_date));
		assertEquals("昨天的日记", text(activity, R.id.edit_journal));
		assertEquals(R.drawable.mood4_shy, imageRes(activity.findViewById(R.id.image_mood)));
		// The text typed for 5 January is stored when the screen leaves that day.
		assertEquals("今天的日记", _db.getJournal(20240105).getText());
	}

	@Test
	public void deletedEntryStaysDeleted() {
		// The entry has text, mood, weight and waist, so the test can check that every field is
		// cleared.
		store(20240105, "要删掉的日记", Journal.Mood.SAD, 60, 85);
		ActivityController<JournalActivity> controller = journal(20240105);
		JournalActivity activity = controller.get();
		clickTrash(activity);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirm title is compared with the CharSequence from the shadow, so it must match
		// the string resource exactly.
		assertEquals(activity.getString(R.string.journal_delete_confirm), shadowOf(confirm).getTitle());
		ok(confirm);
		assertEquals("", text(activity, R.id.edit_journal));
		assertEquals("", text(activity, R.id.text_weight));
		assertEquals(R.drawable.mood0_unkown, imageRes(activity.findViewById(R.id.image_mood)));
		controller.pause().stop().destroy();

		Journal stored = _db.getJournal(20240105);
		// A deleted day may have no row or an empty one; either counts as deleted.
		assertTrue(stored == null || stored.isEmpty());
		activity = journal(20240105).get();
		assertEquals("", text(activity, R.id.edit_journal));
		assertEquals("", text(activity, R.id.text_waist));
	}

	private static void clickTrash(JournalActivity activity) {
		((ViewGroup) activity.findViewById(R.id.bar_journal)).getChildAt(0).performClick();
	}

	@Test
	public void calendarMarksEntryDaysAndReturnsTheTappedDate() {
		store(20240105, "产检", Journal.Mood.HAPPY, 0, 0);
		store(20231231, "跨年", Journal.Mood.EXCITED, 0, 0);
		store(20240110, "十号", Journal.Mood.UNKOWN, 0, 0);
		JournalActivity journal = journal(20240110).get();
		journal.findViewById(R.id.btn_month).performClick();
		// The journal starts the calendar for a result, and the test builds the calendar from that
		// same intent.
		ShadowActivity.IntentForResult open = shadowOf(journal).getNextStartedActivityForResult();
		JournalMonthlyActivity monthly = Robolectric.buildActivity(JournalMonthlyActivity.class, open.intent).setup().get();
		assertEquals("2024年", text(monthly, R.id.text_year_title));
		assertEquals("1月", text(monthly, R.id.text_month_title));
		assertEquals("1月10日", text(monthly, R.id.text_date_journal));
		assertEquals("十号", text(monthly, R.id.text_journal));

		// January 2024 starts on a Monday: cell 0 is 31 December, cell d is 1 January + d - 1.
		GridView grid = (GridView) monthly.findViewById(R.id.journal_calender);
		// 35 cells cover five weeks from Sunday 31 December to Saturday 3 February.
		assertEquals(35, grid.getAdapter().getCount());
		assertEquals(R.drawable.with_journal, dayRes(grid, 5));
		assertEquals(R.drawable.without_journal, dayRes(grid, 6));
		// Cell 0 is 31 December, which has an entry, but it is not marked because it lies outside
		// the month shown.
		assertEquals(R.drawable.without_journal, dayRes(grid, 0));
		tap(grid, 5);
		assertEquals("1月5日", text(monthly, R.id.text_date_journal));
		assertEquals("产检", text(monthly, R.id.text_journal));
		assertEquals(R.drawable.mood5_happy, imageRes(monthly.findViewById(R.id.image_mood)));
		// The tapped day with an entry uses the selected variant of the mark.
		assertEquals(R.drawable.selected_with_journal, dayRes(grid, 5));

		// A tap on a cell of the month before turns the page and chooses that day.
		tap(grid, 0);
		assertEquals("12月", text(monthly, R.id.text_month_title));
		assertEquals("12月31日", text(monthly, R.id.text_date_journal));
		assertEquals("跨年", text(monthly, R.id.text_journal));
		((View) monthly.findViewById(R.id.text_journal).getParent()).performClick();
		ShadowActivity result = shadowOf(monthly);
		assertTrue(monthly.isFinishing());
		assertEquals(JournalMonthlyActivity.MONTHLY_RESULT_OK, result.getResultCode());
		// Dividing by 1000 and multiplying back drops the milliseconds, so the date is compared to
		// the second.
		assertEquals(millis(2023, 12, 31), result.getResultIntent().getLongExtra("date", 0) / 1000 * 1000);

		// The result is handed back to the journal, which moves to 31 December and loads its
		// entry.
		shadowOf(journal).receiveResult(open.intent, result.getResultCode(), result.getResultIntent());
		assertEquals("2 0 2 3 . 1 2 . 3 1", text(journal, R.id.text_date));
		assertEquals("跨年", text(journal, R.id.edit_journal));

		// December 2023 fills 42 cells; cell 40 is 5 January, which the next month shows in cell 5.
		monthly = Robolectric.buildActivity(JournalMonthlyActivity.class, open.intent.putExtra("year", 2023).putExtra("month", 12).putExtra("day", 31)).setup().get();
		tap((GridView) monthly.findViewById(R.id.journal_calender), 40);
		assertEquals("1月5日", text(monthly, R.id.text_date_journal));
		// btn_day returns the selected day, here 5 January after the page turned.
		monthly.findViewById(R.id.btn_day).performClick();
		assertEquals(millis(2024, 1, 5), shadowOf(monthly).getResultIntent().getLongExtra("date", 0) / 1000 * 1000);
	}

	@Test
	public void calendarKeepsTheLastDayOfAMonthWhoseClocksGoForward() {
		TimeZone zone = TimeZone.getDefault();
		// A zone with a daylight-saving change in March exercises day arithmetic across the
		// one-hour gap.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			store(20240331, "月末", Journal.Mood.HAPPY, 0, 0);
			Intent open = new Intent(RuntimeEnvironment.getApplication(), JournalMonthlyActivity.class)
					.putExtra("year", 2024).putExtra("month", 3).putExtra("day", 31);
			JournalMonthlyActivity monthly = Robolectric.buildActivity(JournalMonthlyActivity.class, open).setup().get();
			// Clocks go forward on 10 March 2024 there. The month starts on a Friday: its 31st is
			// cell 35 of 42.
			GridView grid = (GridView) monthly.findViewById(R.id.journal_calender);
			// Five days before the 1st plus 31 days need six rows of seven.
			assertEquals(42, grid.getAdapter().getCount());
			assertEquals(R.drawable.with_journal, dayRes(grid, 35));
			assertEquals("3月31日", text(monthly, R.id.text_date_journal));
			assertEquals("月末", text(monthly, R.id.text_journal));
		} finally {
			// Restored in finally so a failed assertion does not leave New York as the default for
			// other tests.
			TimeZone.setDefault(zone);
		}
	}

	private static void tap(GridView grid, int position) {
		// The item id is given as the position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static int dayRes(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		// The day cell's mark is the background of its text_day view, read as a resource id.
		return shadowOf(cell.findViewById(R.id.text_day).getBackground()).getCreatedFromResId();
	}

	@Test
	public void handlersGiveTheStoredSeries() {
		// Three entries: text only, weight only, and weight with waist.
		store(20240106, "只有文字", Journal.Mood.HAPPY, 0, 0);
		store(20240105, "", Journal.Mood.UNKOWN, 58.5, 0);
		store(20240103, "", Journal.Mood.UNKOWN, 57.5, 82);
		Mom mom = SettingsUtils.getMom(RuntimeEnvironment.getApplication());
		mom.setOriginalWeight(52.4);
		mom.setOriginalWaist(70);

		WeightGraphHandler weight = new WeightGraphHandler(RuntimeEnvironment.getApplication(), null);
		// reloadData reads the stored entries; the counts are checked after it runs.
		weight.reloadData();
		// The text-only entry has weight 0 and is left out, so 2 points remain, oldest first.
		assertEquals(2, weight.getCount());
		assertEquals("2024.01.03", weight.getDate(0));
		assertEquals(57.5, weight.getValue(0), 0.001);
		assertEquals("2024.01.05", weight.getDate(1));
		assertEquals(58.5, weight.getValue(1), 0.001);
		assertEquals(52.4, weight.getOriginal(), 0.001);
		assertEquals("kg", weight.getUnit());
		assertTrue(weight.hasRealPlot());
		assertTrue(weight.hasOriginalPlot());

		WaistGraphHandler waist = new WaistGraphHandler(RuntimeEnvironment.getApplication(), null);
		waist.reloadData();
		// Only 3 January has a waist, 82 cm.
		assertEquals(1, waist.getCount());
		assertEquals(82, waist.getValue(0), 0.001);
		assertEquals(70, waist.getOriginal(), 0.001);
		assertEquals("cm", waist.getUnit());
		// Without a due date no entry lies in the pregnancy; with one, 3 January is week 19.
		assertFalse(waist.hasPregnancyPlot());
		mom.setDueDate("2024-06-01");
		// A due date of 1 June 2024 puts 3 January inside the pregnancy, one a year later puts it
		// before.
		assertTrue(waist.hasPregnancyPlot());
		mom.setDueDate("2025-06-01");
		assertFalse(waist.hasPregnancyPlot());

		_db.delete(20240103);
		_db.delete(20240105);
		mom.setOriginalWeight(0);
		// With both weight entries deleted and the original weight 0, neither plot remains.
		weight.reloadData();
		assertEquals(0, weight.getCount());
		assertFalse(weight.hasRealPlot());
		assertFalse(weight.hasOriginalPlot());
	}

	@Test
	public void trendScreenTipsButtonsAndShapeInput() {
		store(20240105, "只有文字", Journal.Mood.UNKOWN, 0, 0);
		ActivityController<JournalActivity> journal = journal(20240105);
		// The chart button is found by its text, and the intent it starts carries the day's key.
		clickButton(journal.get(), R.string.journal_trend_chart);
		Intent open = shadowOf(journal.get()).getNextStartedActivity();
		assertEquals(20240105, open.getLongExtra(JournalActivity.KEY_JOURNAL_DATE, 0));
		// The journal is paused while the trend screen runs and is brought back at the end.
		journal.pause();

		ActivityController<ShapeTrendActivity> controller = Robolectric.buildActivity(ShapeTrendActivity.class, open).setup();
		ShapeTrendActivity trend = controller.get();
		WebView weightView = (WebView) trend.findViewById(R.id.webview_weight);
		assertEquals("file:///android_asset/shape_trend/shape_graph.html", shadowOf(weightView).getLastLoadedUrl());
		// The page talks to the WeightGraphHandler through the graphhandler interface.
		assertTrue(shadowOf(weightView).getJavascriptInterface("graphhandler") instanceof WeightGraphHandler);
		assertEquals(trend.getString(R.string.shape_trend_tip), text(trend, R.id.text_tip));
		// Only the input button shows while the day has no figures.
		assertVisible(trend, R.id.btn_shape_input);

		trend.findViewById(R.id.btn_shape_input).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_weight)).setText("60.5");
		((EditText) dialog.findViewById(R.id.edit_waist)).setText("82");
		ok(dialog);
		// The dialog writes its figures into the entry of the day the screen was opened on.
		assertEquals(60.5, _db.getJournal(20240105).getWeight(), 0.001);
		assertEquals(trend.getString(R.string.shape_trend_tip_weight_standard), text(trend, R.id.text_tip));
		assertVisible(trend, R.id.btn_shape_input);

		// With the stature before pregnancy the weight can be compared.
		Mom mom = SettingsUtils.getMom(trend);
		mom.setHeight(160);
		mom.setOriginalWeight(52);
		// Pausing and resuming makes the screen read Mom again and change the tip.
		controller.pause().resume();
		assertEquals(trend.getString(R.string.shape_trend_tip_weight), text(trend, R.id.text_tip));
		assertVisible(trend, R.id.btn_backto_journal);

		trend.findViewById(R.id.btn_trend_waist).performClick();
		// The chosen tab's button is disabled, and the weight graph is hidden.
		assertFalse(trend.findViewById(R.id.btn_trend_waist).isEnabled());
		assertEquals(View.GONE, weightView.getVisibility());
		assertTrue(shadowOf((WebView) trend.findViewById(R.id.webview_waist)).getJavascriptInterface("graphhandler") instanceof WaistGraphHandler);
		assertEquals(trend.getString(R.string.shape_trend_tip_waist), text(trend, R.id.text_tip));
		assertVisible(trend, R.id.btn_waist_input);
		// With a due date set, switching tabs back and forth ends on the back-to-journal button.
		mom.setDueDate("2024-06-01");
		trend.findViewById(R.id.btn_trend_weight).performClick();
		trend.findViewById(R.id.btn_trend_waist).performClick();
		assertVisible(trend, R.id.btn_backto_journal);

		clickButton(trend, R.string.mom_original);
		assertEquals(MomOriginalActivity.class.getName(), shadowOf(trend).getNextStartedActivity().getComponent().getClassName());
		trend.findViewById(R.id.btn_backto_journal).performClick();
		assertTrue(trend.isFinishing());

		// Back on the journal the day shows the figures entered on the trend screen.
		journal.stop().restart().start().resume();
		// Restarting the journal reloads the day, so it shows the figures saved from the trend
		// screen.
		assertEquals("60.5kg", text(journal.get(), R.id.text_weight));
		assertEquals("82cm", text(journal.get(), R.id.text_waist));
	}

	@Test
	public void weightTypedUnderACommaLocaleIsKept() {
		Locale locale = Locale.getDefault();
		// The German locale uses a comma for decimals, while the user types 60.5 with a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			store(20240105, "", Journal.Mood.UNKOWN, 0, 0);
			Intent open = new Intent(RuntimeEnvironment.getApplication(), ShapeTrendActivity.class)
					.putExtra(JournalActivity.KEY_JOURNAL_DATE, 20240105L);
			ShapeTrendActivity trend = Robolectric.buildActivity(ShapeTrendActivity.class, open).setup().get();
			trend.findViewById(R.id.btn_shape_input).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.edit_weight)).setText("60.5");
			ok(dialog);
			assertEquals(60.5, _db.getJournal(20240105).getWeight(), 0.001);
		} finally {
			// Restored in finally so other tests keep the usual number format.
			Locale.setDefault(locale);
		}
	}

	private static void assertVisible(Activity activity, int id) {
		// Exactly one of the three buttons may be visible; the other two must be gone.
		for (int other : new int[] { R.id.btn_backto_journal, R.id.btn_shape_input, R.id.btn_waist_input }) {
			assertEquals(other == id ? View.VISIBLE : View.GONE, activity.findViewById(other).getVisibility());
		}
	}

	private static void clickButton(Activity activity, int textId) {
		// Searches the whole window for a view showing that text, since these buttons are found
		// without an id.
		View found = Screens.byText(activity.getWindow().getDecorView(), activity.getString(textId));
		found.performClick();
	}

	@Test
	public void textCappedAt140MoodClearedAndHelpShown() {
		JournalActivity activity = journal(20240105).get();
		activity.findViewById(R.id.btn_help).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.journal), shadowOf(help).getTitle());
		assertTrue(shadowOf(help).getMessage().toString().contains("140"));

		EditText edit = (EditText) activity.findViewById(R.id.edit_journal);
		// 150 copies of the same character; the field keeps 140 and shows the tip toast.
		edit.setText(new String(new char[150]).replace('\0', '字'));
		assertEquals(140, edit.getText().length());
		assertEquals(activity.getString(R.string.journal_text_140_tip), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.image_mood).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mood_sad).performClick();
		assertEquals(R.drawable.mood1_sad, imageRes(activity.findViewById(R.id.image_mood)));
		activity.findViewById(R.id.image_mood).performClick();
		// OK in the mood dialog without a choice resets the mood to unknown.
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.mood0_unkown, imageRes(activity.findViewById(R.id.image_mood)));
	}
}
