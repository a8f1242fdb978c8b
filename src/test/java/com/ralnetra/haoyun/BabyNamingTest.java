/*
 * Robolectric tests walk the baby-naming screens: the menu and its shake gesture, the sectioned
 * name list with prefix and system search, the popular list by year and gender, favourites added
 * from the detail screen and removed with a long press, the quick-naming wheels, and the detail
 * screen with its failure path. start opens a screen with an optional name extra and next takes
 * the next started intent, checks its class and returns the name it carries, so each test follows
 * a tap to the screen it opens. Rows are built by calling the list adapters directly rather than
 * from laid-out lists. BOYS and GIRLS hold the names the quick wheels may show.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Babyname;
import com.ralnetra.haoyun.content.BabynameSearchSuggestionsProvider;
import com.ralnetra.haoyun.db.BabynameFavoritedDBHelper;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.widget.BabynameArrayWheelAdapter;
import com.ralnetra.haoyun.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BabyNamingTest {

	/**
	 * The tests check only that a wheel's name is in one of these lists, never which one it is.
	 */
	private static final List<String> BOYS = Arrays.asList("An", "Bowen", "Hao", "Haoran", "Yichen", "Zihan", "Zhiyuan");
	private static final List<String> GIRLS = Arrays.asList("Anna", "Ailin", "Beibei", "Huimin", "Yutong", "Yixuan", "Zixuan");

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/**
	 * Moves the main looper's clock by ms and runs what is due, such as the delayed help dialogs
	 * and the WheelView frames posted every 16 ms.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Every screen reads the name from the extra keyed by BabynameMeaningActivity.KEY_BABY_NAME;
	 * with null no extra is added.
	 */
	static <T extends Activity> T start(Class<T> type, String babyName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (babyName != null) {
			intent.putExtra(BabynameMeaningActivity.KEY_BABY_NAME, babyName);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String next(Activity activity, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so successive calls check the
		// started screens in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(BabynameMeaningActivity.KEY_BABY_NAME);
	}

	/** Two accelerometer readings, more than the 100 ms apart that the code needs (it reads the real clock). */
	static void shake(SensorListener listener) throws InterruptedException {
		// The menu and quick screens are passed here directly, so each implements the old
		// SensorListener interface; the jump from zero to 300 on every axis is the shake.
		listener.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { 0, 0, 0 });
		Thread.sleep(150);
		listener.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { 300, 300, 300 });
	}

	/**
	 * Built with no convertView, so the row reflects the adapter's current data without a layout
	 * pass.
	 */
	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private void tapRow(ListView list, int position) {
		// The position doubles as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	private static String dialogTitle() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void namingMenuOpensEachScreenAndAShakeOpensQuickNamingSpinning() throws Exception {
		// The home menu's naming item and the profile's baby-name entry both open the naming menu.
		assertEquals(BabyNameActivity.class.getName(), Screens.tapHomeMenu(R.drawable.menu_baby_name).getComponent().getClassName());
		BabyProfileActivity profile = Robolectric.buildActivity(BabyProfileActivity.class).setup().get();
		Screens.byText(profile.getWindow().getDecorView(), profile.getString(R.string.baby_name)).performClick();
		next(profile, BabyNameActivity.class);

		BabyNameActivity menu = start(BabyNameActivity.class, null);
		// The menu's help dialog is posted with a delay, so the clock moves 600 ms before it is
		// read.
		idle(600);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		// Its message must contain the given phrase naming the quick screen.
		assertTrue(shadowOf(help).getMessage().toString().contains("快速取名"));
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View root = menu.getWindow().getDecorView();
		int[] labels = { R.string.babyname_search, R.string.babyname_popular, R.string.babyname_favorited, R.string.babyname_quick };
		Class<?>[] screens = { BabynameSearchActivity.class, BabynamePopularActivity.class, BabynameFavoritedActivity.class, BabynameQuickActivity.class };
		// labels and screens are paired by index, each label opening the screen at the same index.
		for (int i = 0; i < labels.length; i++) {
			Screens.byText(root, menu.getString(labels[i])).performClick();
			next(menu, screens[i]);
		}

		shake(menu);
		Intent quick = shadowOf(menu).getNextStartedActivity();
		assertEquals(BabynameQuickActivity.class.getName(), quick.getComponent().getClassName());
		// A shake opens the quick screen with KEY_RUNNING set, so the wheels start spinning at
		// once.
		assertTrue(quick.getBooleanExtra(BabynameQuickActivity.KEY_RUNNING, false));
	}

	@Test
	public void searchListsAllNamesBySectionAndFiltersByPrefix() {
		BabynameSearchActivity search = start(BabynameSearchActivity.class, null);
		ListView all = (ListView) search.findViewById(R.id.listview);
		ListView result = (ListView) search.findViewById(R.id.listview_result);
		// 5 letter headers and 14 names, the headers sorted.
		assertEquals(19, all.getAdapter().getCount());
		// Row 0 is the A header; B sits at row 4, so the A section holds three names in rows 1 to
		// 3.
		assertEquals("A", text(row(all, 0), R.id.text_name));
		assertEquals("An 安", text(row(all, 1), R.id.text_name));
		assertEquals("B", text(row(all, 4), R.id.text_name));

		EditText edit = (EditText) search.findViewById(R.id.edit_search);
		// The filter is a case-insensitive prefix match: "an" finds the two names starting with
		// An, in rows 0 and 1.
		edit.setText("an");
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(2, result.getAdapter().getCount());
		assertEquals("Anna 安娜", text(row(result, 1), R.id.text_name));
		tapRow(result, 1);
		assertEquals("Anna", next(search, BabynameMeaningActivity.class));

		edit.setText("Q");
		// A prefix with no match empties the result list but keeps it shown.
		assertEquals(0, result.getAdapter().getCount());
		// A blank query counts as empty and brings the full list back.
		edit.setText(" ");
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(View.GONE, result.getVisibility());
	}

	@Test
	public void systemSearchQueryFiltersTheListAndIsSuggestedAgain() {
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), BabynameSearchActivity.class);
		intent.putExtra(SearchManager.QUERY, "Hao");
		BabynameSearchActivity search = Robolectric.buildActivity(BabynameSearchActivity.class, intent).setup().get();
		// A system search intent fills the search box and runs the same filter as typing.
		assertEquals("Hao", text(search.getWindow().getDecorView(), R.id.edit_search));
		ListView result = (ListView) search.findViewById(R.id.listview_result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(2, result.getAdapter().getCount());
		assertEquals(Arrays.asList("Hao", "Haoran"), Arrays.asList(((Babyname) result.getAdapter().getItem(0)).getName(),
				((Babyname) result.getAdapter().getItem(1)).getName()));

		Uri uri = Uri.parse("content://" + BabynameSearchSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		// The suggestions provider takes the typed text in selectionArgs; the one row returned is
		// the query just searched.
		Cursor cursor = search.getContentResolver().query(uri, null, null, new String[] { "Ha" }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Hao", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
		cursor.close();
	}

	@Test
	public void popularShowsTheNewestYearFirstAndStepsBackAndByGender() {
		BabynamePopularActivity popular = start(BabynamePopularActivity.class, null);
		ListView list = (ListView) popular.findViewById(R.id.listview);
		// The list opens on the newest year, so next-year is disabled.
		assertEquals("2011年", text(popular.getWindow().getDecorView(), R.id.text_year));
		assertFalse(popular.findViewById(R.id.btn_next_year).isEnabled());
		// Ranks are shown with two digits.
		assertEquals("01", text(row(list, 0), R.id.text_number));
		assertEquals("Haoran 浩然", text(row(list, 0), R.id.text_name));
		int top = popular.getResources().getColor(R.color.title);
		// Rows 0 to 2 use the title colour and later rows the normal one.
		assertEquals(top, ((TextView) row(list, 2).findViewById(R.id.text_name)).getCurrentTextColor());
		assertEquals(popular.getResources().getColor(R.color.normal), ((TextView) row(list, 3).findViewById(R.id.text_name)).getCurrentTextColor());

		popular.findViewById(R.id.btn_last_year).performClick();
		assertEquals("2010年", text(popular.getWindow().getDecorView(), R.id.text_year));
		assertEquals("Zihan 子涵", text(row(list, 0), R.id.text_name));
		// One step back reaches the oldest year, which disables last-year and enables next-year.
		assertFalse(popular.findViewById(R.id.btn_last_year).isEnabled());
		assertTrue(popular.findViewById(R.id.btn_next_year).isEnabled());

		popular.findViewById(R.id.btn_girl).performClick();
		// The girl tab disables itself while selected and keeps the year chosen.
		assertFalse(popular.findViewById(R.id.btn_girl).isEnabled());
		assertEquals("Zixuan 梓萱", text(row(list, 0), R.id.text_name));
		tapRow(list, 1);
		assertEquals("Yutong", next(popular, BabynameMeaningActivity.class));
	}

	@Test
	public void favouriteAddedOnTheDetailScreenIsListedAndGoesOnDelete() {
		BabynameMeaningActivity meaning = start(BabynameMeaningActivity.class, "Yutong");
		// The first child of the button row adds the name to the favourites.
		View favourite = ((ViewGroup) meaning.findViewById(R.id.babyname_meaning_btns)).getChildAt(0);
		favourite.performClick();
		assertEquals(meaning.getString(R.string.text_babyname_add_to_favorite_success), dialogTitle());
		ShadowDialog.getLatestDialog().dismiss();
		favourite.performClick();
		// A second add of the same name is reported as already there.
		assertEquals(meaning.getString(R.string.text_babyname_add_to_favorite_exist), dialogTitle());

		BabynameFavoritedActivity favourites = start(BabynameFavoritedActivity.class, null);
		ListView list = (ListView) favourites.findViewById(R.id.listview);
		// The favourites screen opens on the boys' tab, where this girl's name is not listed.
		assertEquals(0, list.getAdapter().getCount());
		favourites.findViewById(R.id.btn_girl).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("01", text(row(list, 0), R.id.text_number));
		assertEquals("Yutong 雨桐", text(row(list, 0), R.id.text_name));
		tapRow(list, 0);
		assertEquals("Yutong", next(favourites, BabynameMeaningActivity.class));

		// The long-click listener is called directly, as no laid-out row exists to press.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(favourites.getString(R.string.str_confirm_delete), dialogTitle());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The deletion is confirmed by the negative button and done by the posted work that
		// idle(0) runs without moving the clock.
		idle(0);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void quickWheelsSpinAndOpenTheNamesTheyShow() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabynameQuickActivity.class)
				.putExtra(BabynameQuickActivity.KEY_RUNNING, true);
		BabynameQuickActivity quick = Robolectric.buildActivity(BabynameQuickActivity.class, intent).setup().get();
		WheelView boy = (WheelView) quick.findViewById(R.id.wheelview_boy);
		WheelView girl = (WheelView) quick.findViewById(R.id.wheelview_girl);
		// The wheels are disabled while they spin; 2.5 s lets every scroll run to its end.
		assertFalse(boy.isEnabled());
		idle(2500);

		((View) boy.getParent()).performClick();
		assertTrue(BOYS.contains(next(quick, BabynameMeaningActivity.class)));
		((View) girl.getParent()).performClick();
		assertTrue(GIRLS.contains(next(quick, BabynameMeaningActivity.class)));

		// A shake turns the wheels again; the tap still opens the name in the centre.
		shake(quick);
		idle(2500);
		((View) boy.getParent()).performClick();
		assertTrue(BOYS.contains(next(quick, BabynameMeaningActivity.class)));

		// An item's text is laid out within the wheel's width, where the wheel draws it.
		TextView item = (TextView) new BabynameArrayWheelAdapter<String>(quick, new String[] { "An" }).getItem(0, null, null);
		item.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// At an exact width of 200 the text layout must be 200 wide too, so centred text falls
		// inside what the wheel draws.
		assertEquals(200, item.getLayout().getWidth());
	}

	@Test
	public void detailShowsNameMeaningFamousPeopleAndRanksAndSetsTheBabysName() throws Exception {
		BabynameMeaningActivity meaning = start(BabynameMeaningActivity.class, "Haoran");
		View root = meaning.getWindow().getDecorView();
		assertEquals("Haoran", text(root, R.id.text_name));
		assertEquals("男孩 - 浩然", text(root, R.id.text_chinese_name));
		assertEquals("正大刚直、胸怀宽广", text(root, R.id.text_meaning));
		assertEquals("哪些名人叫 Haoran", text(root, R.id.text_famous_title));
		assertTrue(text(root, R.id.text_famous_people).contains("孟浩然"));
		// Non-breaking spaces are made plain and the ends trimmed before the two ranking lines are
		// compared.
		assertEquals("2011排行  第 01 位\n2010排行  第 02 位", text(root, R.id.text_rankings).replace('\u00a0', ' ').trim());

		((ViewGroup) meaning.findViewById(R.id.babyname_meaning_btns)).getChildAt(1).performClick();
		assertEquals(meaning.getString(R.string.text_congratulations), dialogTitle());
		TestState.reset();
		assertEquals("Haoran", SettingsUtils.getBaby(RuntimeEnvironment.getApplication()).getName());
	}

	@Test
	public void unrankedNameWithoutFamousPeopleShowsNeitherAndAFailedFavouriteIsReported() {
		// The database refuses every new row.
		BabynameFavoritedDBHelper db = new BabynameFavoritedDBHelper(RuntimeEnvironment.getApplication());
		// A trigger that aborts each insert into babyname_favorited makes adding a favourite fail;
		// the helper is closed so the screen opens its own connection.
		db.getWritableDatabase().execSQL("CREATE TRIGGER refuse BEFORE INSERT ON babyname_favorited BEGIN SELECT RAISE(ABORT, 'full'); END");
		db.close();
		BabynameMeaningActivity meaning = start(BabynameMeaningActivity.class, "Ailin");
		// A name with no famous people hides their title, and one with no ranks gets empty ranking
		// text.
		assertEquals(View.GONE, meaning.findViewById(R.id.text_famous_title).getVisibility());
		assertEquals("", text(meaning.getWindow().getDecorView(), R.id.text_rankings));
		((ViewGroup) meaning.findViewById(R.id.babyname_meaning_btns)).getChildAt(0).performClick();
		assertEquals(meaning.getString(R.string.text_babyname_add_to_favorite_failed), dialogTitle());
	}
}
