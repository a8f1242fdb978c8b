/*
 * Robolectric tests of the fetal-movement screens: the history list, the counting screen
 * (FetalMovementDetectActivity) and the detail screen. Sessions are written straight into
 * FetalMovementDBHelper by session(), with a start time set back by a number of minutes, so each
 * screen opens on known data. Rows are built through the list adapter, and clicks are checked by
 * the intent the activity starts next. After a screen finishes, the tests read the database again
 * to see what it stored. FirstRunUtils.alreadyRun is called for this screen before any activity is
 * built.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.FetalMovement;
import com.ralnetra.haoyun.db.FetalMovementDBHelper;
import com.ralnetra.haoyun.util.FirstRunUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FetalMovementActivitiesTest {

	/**
	 * Opened on the application context in setUp; used to seed sessions and to read back what the
	 * activities saved or deleted.
	 */
	private FetalMovementDBHelper _db;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		FirstRunUtils.alreadyRun(RuntimeEnvironment.getApplication(), FirstRunUtils.ACTIVITY_FETAL_MOVEMENT);
		_db = new FetalMovementDBHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/** A stored session that started the given minutes ago, with the given tap seconds. */
	private FetalMovement session(int minutesAgo, int duration, boolean quit, int... taps) {
		FetalMovement fm = new FetalMovement();
		// The L suffix makes the product a long, so large minute counts cannot overflow an int; 90
		// minutes gives 5,400,000 ms before now.
		fm.setStartedAt(System.currentTimeMillis() - minutesAgo * 60000L);
		fm.setDuration(duration);
		fm.setQuit(quit);
		for (int tap : taps) {
			// Each tap is seconds after the start, added in the order given; the tests expect the
			// count shown to equal the number of taps.
			fm.addTime(tap);
		}
		// The tests later use getId() on the returned object, so they rely on insert giving it the
		// stored id.
		_db.insert(fm);
		return fm;
	}

	private Intent withId(Class<?> type, long id) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(FetalMovementHistoryActivity.FETAL_MOVEMENT_ID, id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so the text reflects the
		// adapter's current data rather than a recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	private static Intent click(android.app.Activity activity, ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		// getNextStartedActivity hands back and removes the oldest started intent, or null, so
		// each call checks only the click just made.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The n-th button of a button bar. */
	private static View button(android.app.Activity activity, int barId, int index) {
		// In the counting bar the tests use child 0 to record a tap and child 1 to quit.
		return ((ViewGroup) activity.findViewById(barId)).getChildAt(index);
	}

	@Test
	public void historyListsSessionsOpensDeletesAndTipsWhileOneRuns() {
		assertEquals(FetalMovementHistoryActivity.class.getName(), Screens.tapHomeMenu(R.drawable.menu_fetal_movement).getComponent().getClassName());

		// One session started 90 minutes ago with 3600 s and three taps; the other started 5
		// minutes ago with one tap.
		FetalMovement finished = session(90, 3600, false, 5, 70, 300);
		FetalMovement running = session(5, 120, false, 30);
		FetalMovementHistoryActivity activity = Robolectric.buildActivity(FetalMovementHistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.ListView01);

		// One row more than the two sessions: sessions start at position 1, the newer one first.
		assertEquals(3, list.getAdapter().getCount());
		// The five-minute-old session that was not quit shows the running label, while 3600 s
		// shows as 01:00:00.
		assertEquals("持续中", text(row(list, 1), R.id.text_duration));
		assertEquals("01", text(row(list, 1), R.id.text_count));
		assertEquals("01:00:00", text(row(list, 2), R.id.text_duration));
		assertEquals("03", text(row(list, 2), R.id.text_count));
		assertEquals(finished.getStartedAtAsString(), text(row(list, 2), R.id.text_start));

		// A running session reopens the counting screen, a finished one opens the detail screen;
		// both carry the session id.
		Intent open = click(activity, list, 1);
		assertEquals(FetalMovementDetectActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(running.getId(), open.getLongExtra(FetalMovementHistoryActivity.FETAL_MOVEMENT_ID, -1));
		open = click(activity, list, 2);
		assertEquals(FetalMovementDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(finished.getId(), open.getLongExtra(FetalMovementHistoryActivity.FETAL_MOVEMENT_ID, -1));

		// While a session runs, this button starts nothing and shows the tip dialog instead.
		activity.findViewById(R.id.btn_test).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.fetal_movement_tip), shadowOf(tip).getMessage().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Deletion is confirmed with the negative button; afterwards only the finished session is
		// left, and it moves up to row 1.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, list.getAdapter().getItemId(1));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(_db.getFetalMovement(running.getId()));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("03", text(row(list, 1), R.id.text_count));

		// With no running session the same button now starts the counting screen.
		activity.findViewById(R.id.btn_test).performClick();
		assertEquals(FetalMovementDetectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void countingTapsVibratesListsNewestFirstAndQuitMarksIt() {
		ActivityController<FetalMovementDetectActivity> controller = Robolectric.buildActivity(FetalMovementDetectActivity.class).setup();
		FetalMovementDetectActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.ListView01);
		// A new session's stopwatch starts at minute 00.
		assertEquals("00", ((TextView) activity.findViewById(R.id.text_stopwatch_minute)).getText().toString());
		for (int i = 0; i < 3; i++) {
			button(activity, R.id.bar_detect_record, 0).performClick();
		}
		Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow reports the last vibration length, 100 ms for a tap.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		// Three taps plus the extra row give 4; the newest tap is numbered 03 in row 1 and the
		// first is 01 in row 3.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("03", text(row(list, 1), R.id.text_number));
		assertEquals("01", text(row(list, 3), R.id.text_number));

		button(activity, R.id.bar_detect_record, 1).performClick();
		assertTrue(activity.isFinishing());
		// The lifecycle is run through destroy before the stored session is read.
		controller.pause().stop().destroy();
		FetalMovement saved = _db.getAllFetalMovements().get(0);
		assertEquals(3, saved.getCount());
		assertTrue(saved.isQuit());
		assertFalse(saved.isDetecting());

		// A quit session is listed with its count and opens the detail screen, not the counting
		// screen.
		FetalMovementHistoryActivity history = Robolectric.buildActivity(FetalMovementHistoryActivity.class).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.ListView01);
		assertEquals("03", text(row(rows, 1), R.id.text_count));
		assertEquals(FetalMovementDetailActivity.class.getName(), click(history, rows, 1).getComponent().getClassName());
	}

	@Test
	public void runningSessionResumesWhereItWas() {
		// Started 10 minutes ago with taps at 60 s and 120 s, so the reopened stopwatch shows
		// minute 10.
		FetalMovement running = session(10, 300, false, 60, 120);
		FetalMovementDetectActivity activity = Robolectric.buildActivity(FetalMovementDetectActivity.class,
				withId(FetalMovementDetectActivity.class, running.getId())).setup().get();
		assertEquals("10", ((TextView) activity.findViewById(R.id.text_stopwatch_minute)).getText().toString());
		assertEquals(activity.getString(R.string.start_time, running.getStartedAtAsStringOnlyTime()),
				((TextView) activity.findViewById(R.id.text_start)).getText().toString());
		// The seconds are read before the tap because the new tap's row should show the time
		// displayed at that moment.
		String shown = "00:10:" + ((TextView) activity.findViewById(R.id.text_stopwatch_second)).getText();
		button(activity, R.id.bar_detect_record, 0).performClick();
		ListView list = (ListView) activity.findViewById(R.id.ListView01);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(shown, text(row(list, 1), R.id.text_time));
		// The oldest stored tap, 60 s, is shown as 00:01:00 in the last row.
		assertEquals("00:01:00", text(row(list, 3), R.id.text_time));
	}

	@Test
	public void detailShowsSessionAndDeleteRemovesIt() {
		// Two taps at 5 s and 70 s; the detail list shows the extra row plus both, the 70 s tap
		// first as number 02.
		FetalMovement finished = session(90, 3600, false, 5, 70);
		ActivityController<FetalMovementDetailActivity> controller = Robolectric.buildActivity(FetalMovementDetailActivity.class,
				withId(FetalMovementDetailActivity.class, finished.getId())).setup();
		FetalMovementDetailActivity activity = controller.get();
		assertEquals("持续时间：01:00:00", ((TextView) activity.findViewById(R.id.text_duration)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.ListView01);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("02", text(row(list, 1), R.id.text_number));
		assertEquals("00:01:10", text(row(list, 1), R.id.text_time));

		// Child 0 of the trash bar deletes the session and closes the screen.
		button(activity, R.id.bar_trash, 0).performClick();
		assertTrue(activity.isFinishing());
		assertNull(_db.getFetalMovement(finished.getId()));

		// Opened again for the deleted session: blank, with no rows.
		activity = Robolectric.buildActivity(FetalMovementDetailActivity.class,
				withId(FetalMovementDetailActivity.class, finished.getId())).setup().get();
		// The label keeps its prefix but no duration, and the list holds only its extra row.
		assertEquals("持续时间：", ((TextView) activity.findViewById(R.id.text_duration)).getText().toString());
		assertEquals(1, ((ListView) activity.findViewById(R.id.ListView01)).getAdapter().getCount());
	}

	@Test
	public void countingEndsAtSixtyMinutesOrNinetyNineTaps() {
		// 61 minutes have passed, but the stopwatch shows 01:00, the sixty-minute cap.
		FetalMovement late = session(61, 3000, false, 100);
		ActivityController<FetalMovementDetectActivity> controller = Robolectric.buildActivity(FetalMovementDetectActivity.class,
				withId(FetalMovementDetectActivity.class, late.getId())).setup();
		assertEquals("01", ((TextView) controller.get().findViewById(R.id.text_stopwatch_hour)).getText().toString());
		assertEquals("00", ((TextView) controller.get().findViewById(R.id.text_stopwatch_minute)).getText().toString());
		// One second of main-looper time lets the stopwatch tick, which ends the session and
		// stores 3600 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(3600, _db.getFetalMovement(late.getId()).getDuration());
		assertFalse(_db.getFetalMovement(late.getId()).isDetecting());

		controller = Robolectric.buildActivity(FetalMovementDetectActivity.class).setup();
		// 98 taps leave the screen open; the 99th ends it.
		for (int i = 0; i < 98; i++) {
			button(controller.get(), R.id.bar_detect_record, 0).performClick();
		}
		assertFalse(controller.get().isFinishing());
		button(controller.get(), R.id.bar_detect_record, 0).performClick();
		assertTrue(controller.get().isFinishing());
		// A tap after the screen finished still leaves the stored count at 99.
		button(controller.get(), R.id.bar_detect_record, 0).performClick();
		controller.pause().stop().destroy();
		// The test expects index 0 to be the session just counted, not the earlier 61-minute one.
		FetalMovement full = _db.getAllFetalMovements().get(0);
		assertEquals(99, full.getCount());
		assertFalse(full.isDetecting());
	}
}
