/*
 * Robolectric tests walk the shop-info screens from the home menu to the city list, then to one
 * city's stores, then to the map or dial intents. The city screen is opened with the KEY_INDEX and
 * CITY_INDEX extras, either from a list tap or built by hand. Whether a store tap starts a geo
 * intent or shows a download dialog depends on which packages install() has registered.
 * TestState.reset runs before and after each test so cached settings and the sdcard folder from
 * one test do not reach the next.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoActivitiesTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/**
	 * Registers a bare package with the shadow package manager so the activity's package checks
	 * find it; the registration lasts only for the current test's application.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Builds the row view from the adapter and passes it with the matching position and id, so the
	 * item listener sees what a real tap would give without any layout pass.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/**
	 * Inflates a fresh row for the position and reads one TextView in it; an id missing from the
	 * row fails the test with an exception.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the intent targets the city screen before building it, then runs the full setup
	 * lifecycle so the views and the list are filled.
	 */
	private static ShopInfoCityActivity openCity(Intent intent) {
		assertEquals(ShopInfoCityActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShopInfoCityActivity.class, intent).setup().get();
	}

	@Test
	public void homeMenuAndQuickButtonOpenShanghaiStores() {
		Intent next = Screens.tapHomeMenu(R.drawable.menu_shop_info);
		assertEquals(ShopInfoCitiesActivity.class.getName(), next.getComponent().getClassName());

		Activity cities = Robolectric.buildActivity(ShopInfoCitiesActivity.class, next).setup().get();
		// Clicking the city button must record a started activity on the cities screen, which
		// openCity then checks and launches.
		Screens.byText(cities.getWindow().getDecorView(), "上海").performClick();
		ShopInfoCityActivity city = openCity(shadowOf(cities).getNextStartedActivity());
		assertEquals("上海的门店", ((TextView) city.findViewById(R.id.text_city)).getText().toString());
		ListView shops = (ListView) city.findViewById(R.id.shops);
		assertEquals(2, shops.getAdapter().getCount());
		assertEquals("好孕母婴店(徐汇店)", row(shops, 0, R.id.itemTitle));
		assertEquals("徐汇区淮海中路999号", row(shops, 0, R.id.itemText));
	}

	@Test
	public void listedCityOpensItsOwnStoresAndHeadersDoNothing() {
		Activity cities = Robolectric.buildActivity(ShopInfoCitiesActivity.class).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.cities);
		// B 北京 C 成都 重庆 G 广州 S 深圳 上海
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("C", row(list, 2, R.id.keyItem));
		// Per the listing above, position 0 is B, 1 is 北京, 2 is the header C, 3 is 成都 and 4 is 重庆,
		// so a header tap must start nothing.
		tap(list, 2);
		assertNull(shadowOf(cities).getNextStartedActivity());

		tap(list, 4);
		ShopInfoCityActivity city = openCity(shadowOf(cities).getNextStartedActivity());
		assertEquals("重庆的门店", ((TextView) city.findViewById(R.id.text_city)).getText().toString());
		assertEquals("好孕母婴店(渝中店)", row((ListView) city.findViewById(R.id.shops), 0, R.id.itemTitle));
	}

	@Test
	public void storeTapSendsMapIntentAndCallDials() {
		install("com.google.android.apps.maps");
		// Key 3 is the fourth header group, S, and city 1 is its second entry, 上海, whose two
		// stores match the first test.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfoCityActivity.class)
				.putExtra(ShopInfoCitiesActivity.KEY_INDEX, 3).putExtra(ShopInfoCitiesActivity.CITY_INDEX, 1);
		ShopInfoCityActivity city = openCity(intent);
		tap((ListView) city.findViewById(R.id.shops), 1);
		Intent map = shadowOf(city).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The query joins the store name and address with no separator after the coordinates.
		assertEquals("geo:31.2397,121.4998?q=好孕母婴店(浦东店)浦东新区世纪大道100号", map.getData().toString());

		// Passes null for the view because the handler is called directly, not through a button
		// click.
		city.call(null);
		Intent call = shadowOf(city).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008201234", call.getData().toString());
	}

	@Test
	public void withoutMapAppStoreTapOffersMarket() {
		// No maps package is installed here, so the store tap takes the dialog branch instead of
		// sending a geo intent.
		ShopInfoCityActivity city = openCity(new Intent(RuntimeEnvironment.getApplication(), ShopInfoCityActivity.class)
				.putExtra(ShopInfoCitiesActivity.KEY_INDEX, 0));
		ListView shops = (ListView) city.findViewById(R.id.shops);
		tap(shops, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(city.getString(R.string.str_go_download_map), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button posted to the main looper so the toast exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(city.getString(R.string.str_no_market), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(city).getNextStartedActivity());

		// Once a market package is present, the same button starts a market search for the maps
		// package instead of showing the toast.
		install("com.android.vending");
		tap(shops, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pname:com.google.android.apps.maps",
				shadowOf(city).getNextStartedActivity().getData().toString());
	}
}
