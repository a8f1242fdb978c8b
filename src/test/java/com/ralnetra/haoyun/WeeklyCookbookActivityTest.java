/*
 * Robolectric tests of the weekly cookbook screen: the week it opens on, the week-picker dialog,
 * the previous and next buttons, and the recipe detail screen reached from the list. The main
 * screen fills its list through work posted to the main looper, so list() idles the looper before
 * the rows are read. The detail screen takes a single recipe as a JSON string extra, which the
 * tests either capture from a list tap or build by hand. TestState.reset before and after each
 * test clears the cached mom settings, so a test with no due date opens on week 1.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.SettingsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WeeklyCookbookActivityTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Idles the main looper after looking up the list so posted loading of the current week's
	 * recipes finishes before the caller reads the adapter or its children.
	 */
	private static ListView list(WeeklyCookbookMainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Serializes the recipe with toString into the extra the detail screen reads, then runs the
	 * full setup so every field is bound.
	 */
	private static WeeklyCookbookDetailActivity detail(JSONObject item) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyCookbookDetailActivity.class)
			.putExtra(WeeklyCookbookDetailActivity.KEY_ITEM_JSON_STRING, item.toString());
		return Robolectric.buildActivity(WeeklyCookbookDetailActivity.class, intent).setup().get();
	}

	@Test
	public void homeMenuOpensTheDueDateWeekAndAPickedWeeksRecipeOpens() throws Exception {
		assertEquals(WeeklyCookbookMainActivity.class.getName(),
			Screens.tapHomeMenu(R.drawable.menu_food).getComponent().getClassName());
		// 100 days left: day 180 of the pregnancy, week 26
		SettingsUtils.getMom(RuntimeEnvironment.getApplication()).setDueDate(new Date(System.currentTimeMillis() + 100 * (long) DateUtils.DAY_IN_MILLS + DateUtils.DAY_IN_MILLS / 2));
		WeeklyCookbookMainActivity cookbook = Robolectric.buildActivity(WeeklyCookbookMainActivity.class).setup().get();
		assertEquals("第26周食谱 ▼", text(cookbook, R.id.week_title));
		assertEquals("26", ((JSONObject) list(cookbook).getAdapter().getItem(0)).getString("week"));

		cookbook.findViewById(R.id.btn_select_week).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView weeks = (ListView) dialog.findViewById(R.id.category_list_view);
		// The picker offers one row per week, 1 to 40, so position 39 is week 40.
		assertEquals(40, weeks.getAdapter().getCount());
		// The view may be null here because the picker's listener is driven only by position and
		// id; picking a week closes the dialog.
		weeks.performItemClick(null, 39, 39);
		assertFalse(dialog.isShowing());
		assertEquals("第40周食谱 ▼", text(cookbook, R.id.week_title));
		// At week 40 there is no later week, so next is disabled while previous stays usable.
		assertFalse(cookbook.findViewById(R.id.next).isEnabled());

		ListView recipes = list(cookbook);
		// Child views exist only after layout; row 1 is used below, so at least two rows must be
		// attached.
		assertTrue(recipes.getChildCount() > 1);
		View row = recipes.getChildAt(1);
		assertNotNull(((ImageView) row.findViewById(R.id.list_item_image)).getDrawable());
		recipes.performItemClick(row, 1, 1);
		Intent open = shadowOf(cookbook).getNextStartedActivity();
		assertEquals(WeeklyCookbookDetailActivity.class.getName(), open.getComponent().getClassName());
		JSONObject item = new JSONObject(open.getStringExtra(WeeklyCookbookDetailActivity.KEY_ITEM_JSON_STRING));
		assertEquals(text(row, R.id.list_item_text), item.getString("name"));

		WeeklyCookbookDetailActivity recipe = detail(item);
		assertEquals(item.getString("name"), text(recipe, R.id.item_name));
		// The stage line is built from the recipe's week field, which is 40 after the pick.
		assertEquals("适用阶段: 孕期第40周", text(recipe, R.id.item_week));
		assertTrue(text(recipe, R.id.item_gx).endsWith(item.getString("efficacy")));
		assertTrue(((ImageView) recipe.findViewById(R.id.item_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void withoutDueDateWeekOneAndNextStepsThroughEveryWeekToForty() {
		// No due date is stored after the reset, so the screen starts at week 1 with previous
		// disabled.
		WeeklyCookbookMainActivity cookbook = Robolectric.buildActivity(WeeklyCookbookMainActivity.class).setup().get();
		View pre = cookbook.findViewById(R.id.pre);
		View next = cookbook.findViewById(R.id.next);
		assertFalse(pre.isEnabled());
		// Strips every non-digit so the check does not depend on the title's surrounding words.
		assertEquals("1", text(cookbook, R.id.week_title).replaceAll("\\D", ""));
		for (int week = 2; week <= 40; week++) {
			next.performClick();
			assertEquals(week + "", text(cookbook, R.id.week_title).replaceAll("\\D", ""));
			assertTrue(list(cookbook).getAdapter().getCount() > 0);
		}
		assertFalse(next.isEnabled());
		pre.performClick();
		assertEquals("第39周食谱 ▼", text(cookbook, R.id.week_title));
		assertTrue(pre.isEnabled() && next.isEnabled());
	}

	@Test
	public void emptyRecipeLinesAreHidden() throws Exception {
		// Efficacy and tips are empty strings, so their lines must be hidden while material and
		// methods stay shown.
		JSONObject item = new JSONObject().put("name", "番茄炒蛋").put("week", "2").put("material", "番茄2个")
			.put("efficacy", "").put("methods", "炒熟").put("tips", "").put("pinyin", "fanqiechaodan");
		WeeklyCookbookDetailActivity recipe = detail(item);
		assertEquals(View.GONE, recipe.findViewById(R.id.item_gx).getVisibility());
		assertEquals(View.GONE, recipe.findViewById(R.id.item_tip).getVisibility());
		assertEquals(View.VISIBLE, recipe.findViewById(R.id.item_cl).getVisibility());
		assertTrue(text(recipe, R.id.item_function).endsWith("炒熟"));
	}
}
