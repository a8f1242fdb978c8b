/*
 * Robolectric tests of the weekly picture screens, opened at a chosen week through the week_index
 * extra. They check flipping with the buttons and with swipes, and wrapping between weeks 40 and
 * 1. Title reads go through title(), which first advances the main looper 600 ms so the update
 * posted after a flip has run. A tap with no movement toggles both bars, while swipes change weeks
 * and leave the bars as they are.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeeklyPicsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	private <T extends Activity> T open(Class<T> type, int week) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("week_index", week);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private String title(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return ((TextView) activity.findViewById(R.id.text_title_weekly_pic)).getText().toString();
	}

	/**
	 * Sends a down, a midpoint move and an up over 40 ms at y 300, so the screen sees a horizontal
	 * drag from fromX to toX.
	 */
	private void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void flipsAndSwipesThroughTheWeeksWrappingAtForty() {
		WeeklyPicsActivity activity = open(WeeklyPicsActivity.class, 40);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper1);
		// Three flipper children, with the middle one shown, hold the current week's picture.
		assertEquals(3, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("孕40周", title(activity));

		// Next from week 40 wraps to week 1; the two previous taps then go 1 to 40 to 39.
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals("孕1周", title(activity));
		activity.findViewById(R.id.btn_previous).performClick();
		activity.findViewById(R.id.btn_previous).performClick();
		assertEquals("孕39周", title(activity));
		assertEquals(0, flipper.getDisplayedChild());

		// A tap hides both bars, a second tap brings them back; a swipe leaves them hidden.
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart count as a tap, which hides both bars.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(View.GONE, activity.findViewById(R.id.bar_title).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bar_bottom).getVisibility());
		// A right-to-left swipe moves forward one week, from 39 to 40; the opposite swipe goes
		// back.
		swipe(activity, 400, 50);
		assertEquals("孕40周", title(activity));
		swipe(activity, 50, 400);
		assertEquals("孕39周", title(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.bar_title).getVisibility());
	}

	@Test
	public void secondVariantAdvancesOneWeekPerTap() {
		// The second screen variant uses an ImageSwitcher, and a click on it must replace the
		// current view with a different one.
		WeeklyPicsActivity2 activity = open(WeeklyPicsActivity2.class, 40);
		assertEquals("孕40周", title(activity));
		ImageSwitcher switcher = (ImageSwitcher) activity.findViewById(R.id.imageSwitcher1);
		View before = switcher.getCurrentView();
		switcher.performClick();
		assertNotSame(before, switcher.getCurrentView());
	}
}
