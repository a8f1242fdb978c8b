/*
 * Robolectric tests for the birth-preparation screens, driven as a user would through clicks and
 * read back from both the views and the databases. The first test walks from the home menu into
 * the gallery menu and out to each of its seven screens. Other tests cover the article pages that
 * load bundled HTML, the hospital-bag and newborn checklists whose ticks persist through
 * CategoryDBHelper, the product list and detail screens backed by ProductDBHelper, and the wish
 * list that gathers user wishes, ticked items and wanted products, then deletes or mails them. Row
 * helpers rebuild views from the adapter on every call, so each read reflects the adapter's
 * current data rather than a view that was clicked earlier.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Category;
import com.ralnetra.haoyun.bean.Product;
import com.ralnetra.haoyun.db.CategoryDBHelper;
import com.ralnetra.haoyun.db.ProductDBHelper;
import com.ralnetra.haoyun.util.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The Robolectric runner supplies the Android framework, so activities, dialogs and the main
 * looper run inside the JVM, and the shadows can inspect started intents and loaded URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class BornActivitiesTest {

	/**
	 * These open the same databases the screens write to, so a test can confirm that a tick or a
	 * wanted flag was stored and not only drawn.
	 */
	private CategoryDBHelper _categories;
	private ProductDBHelper _products;

	@Before
	public void setUp() throws Exception {
		// The shared reset runs both before and after each test, so counts such as the 11
		// checklist rows do not depend on which tests ran earlier.
		TestState.reset();
		_categories = new CategoryDBHelper(RuntimeEnvironment.getApplication());
		_products = new ProductDBHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/**
	 * A null convertView makes the adapter inflate a new row, so no layout pass is needed. Because
	 * every call builds a fresh view, a checkbox clicked on one row view is later checked on a
	 * newly built one, which proves the state came from the data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static boolean checked(ListView list, int position, int id) {
		return ((Checkable) row(list, position).findViewById(id)).isChecked();
	}

	private static void click(ListView list, int position) {
		// This goes through the list's OnItemClickListener with the adapter's own id, which
		// matches a real tap. It does not go through any listener set on the row view itself.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so two calls in a row see successive
	 * launches, and null means nothing was started since the last read.
	 */
	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and makes the window visible, so views and adapters
		// are populated before the test reads them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/**
	 * This is a linear scan over one category type by exact name. A missing name returns null, so
	 * a misspelt name fails at the caller with a NullPointerException rather than an assertion.
	 */
	private Category category(String type, String name) {
		for (Category c : _categories.getCategories(type)) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void homeMenuOpensBirthMenuWhoseIconsOpenTheirScreens() {
		Intent next = Screens.tapHomeMenu(R.drawable.menu_born);
		assertEquals(BornMainActivity.class.getName(), next.getComponent().getClassName());

		BornMainActivity born = open(BornMainActivity.class, next);
		// The help dialog only appears after a posted delay. Advancing the looper clock by 600 ms
		// lets it show before getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("待产准备", shadowOf(help).getTitle().toString());
		assertTrue(shadowOf(help).getMessage().toString().startsWith("左右滑动图标"));

		Gallery gallery = (Gallery) born.findViewById(R.id.gallery_born);
		// With seven icons, position 3 is the middle one, so the gallery opens centred.
		assertEquals(3, gallery.getSelectedItemPosition());
		Class<?>[] screens = { ShapeTableActivity.class, DeliveryOmenActivity.class, DeliveryTimetableActivity.class,
				PredeliveryPackageActivity.class, NewbornNecessityActivity.class, ExpectationListActivity.class,
				BloodTypeActivity.class };
		assertEquals(screens.length, gallery.getAdapter().getCount());
		// The index order of screens must match the adapter order. Each click is checked at once
		// because started() consumes the launch it reads.
		for (int i = 0; i < screens.length; i++) {
			gallery.performItemClick(gallery.getAdapter().getView(i, null, gallery), i, gallery.getAdapter().getItemId(i));
			assertEquals(screens[i].getName(), started(born));
		}
	}

	@Test
	public void articlesShowTheirTitleAndPage() throws Exception {
		// Each row holds the activity class, its expected title and its asset path. The path is
		// checked both as the WebView URL and by reading the asset directly.
		Object[][] articles = { { ShapeTableActivity.class, "体重腰围表", "born/shape_table.html" },
				{ DeliveryOmenActivity.class, "临产征兆", "born/delivery_omen.html" },
				{ DeliveryTimetableActivity.class, "分娩时间表", "born/delivery_timetable.html" } };
		for (Object[] article : articles) {
			Activity activity = open(((Class<?>) article[0]).asSubclass(Activity.class), intent((Class<?>) article[0]));
			assertEquals(article[1], ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
			assertEquals("file:///android_asset/" + article[2],
					shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
			// Reading the asset through FileUtils checks that the page exists and has real
			// content, which the WebView shadow does not check because it only records the URL.
			assertTrue(FileUtils.readAsString(activity, (String) article[2]).contains("<h3>"));
		}
	}

	@Test
	public void hospitalBagTicksAreStoredAndShownAgain() {
		PredeliveryPackageActivity activity = open(PredeliveryPackageActivity.class, intent(PredeliveryPackageActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// 妈妈用品 + 3, 宝宝用品 + 3, 其他用品 + 2
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("妈妈用品", text(list, 0, R.id.text_category_type));
		assertEquals("宝宝用品", text(list, 4, R.id.text_category_type));
		assertEquals("哺乳文胸：2件", text(list, 2, R.id.text_category));
		// Row 9 is the first item of the third group. Its row has no expected checkbox at all, so
		// only the first two groups can be wished for.
		assertNull(row(list, 9).findViewById(R.id.checkbox_expected));

		// A checkbox click writes to the database right away. The next two asserts read the
		// database with no idle in between.
		row(list, 2).findViewById(R.id.checkbox_prepared).performClick();
		row(list, 5).findViewById(R.id.checkbox_expected).performClick();
		assertTrue(category("motherItems", "哺乳文胸").isPrepared());
		assertTrue(category("babyItems", "奶瓶").isExpected());

		// A second, fresh activity has to reload from the database, which shows that the ticks
		// persist and that prepared and expected are stored separately (row 2 has one flag but not
		// the other).
		activity = open(PredeliveryPackageActivity.class, intent(PredeliveryPackageActivity.class));
		list = (ListView) activity.findViewById(R.id.listview);
		assertTrue(checked(list, 2, R.id.checkbox_prepared));
		assertFalse(checked(list, 2, R.id.checkbox_expected));
		assertTrue(checked(list, 5, R.id.checkbox_expected));

		// Row 2 starts nothing, but row 1 carries its linked product ids as a comma-terminated
		// list, "101,102,".
		click(list, 2);
		assertNull(started(activity));
		click(list, 1);
		Intent products = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("101,102,", products.getStringExtra(ProductListActivity.KEY_PRODUCTS));

		// The wish-list button replaces this screen: it starts the wish list and finishes itself,
		// so going back does not return here.
		Screens.byText(activity.getWindow().getDecorView(), "期望列表").performClick();
		assertEquals(ExpectationListActivity.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newbornListTicksItemsAndItsButtonOpensWishListForNewborns() {
		NewbornNecessityActivity activity = open(NewbornNecessityActivity.class, intent(NewbornNecessityActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// This is one header plus three items.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("新生儿用品", text(list, 0, R.id.text_category_type));
		row(list, 1).findViewById(R.id.checkbox_expected).performClick();
		row(list, 2).findViewById(R.id.checkbox_prepared).performClick();
		assertTrue(checked(list, 1, R.id.checkbox_expected));
		assertTrue(category("newBornItems", "婴儿衣服").isPrepared());
		click(list, 1);
		assertEquals("201,202,", shadowOf(activity).getNextStartedActivity().getStringExtra(ProductListActivity.KEY_PRODUCTS));

		Screens.byText(activity.getWindow().getDecorView(), "期望列表").performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue(next.getBooleanExtra(ExpectationListActivity.KEY_FROM_NEWBORN_NECESSITY, false));
		assertTrue(activity.isFinishing());

		ExpectationListActivity wishes = open(ExpectationListActivity.class, next);
		assertEquals(View.GONE, wishes.findViewById(R.id.btn_predelivery_package).getVisibility());
		assertEquals(View.VISIBLE, wishes.findViewById(R.id.btn_newborn_necessity).getVisibility());
		ListView wishList = (ListView) wishes.findViewById(R.id.listview);
		assertEquals("婴儿床：1张", text(wishList, 5, R.id.text_product));
		wishes.findViewById(R.id.btn_newborn_necessity).performClick();
		assertEquals(NewbornNecessityActivity.class.getName(), started(wishes));
	}

	@Test
	public void productListMarksWantedAndOpensDetail() throws Exception {
		ProductListActivity activity = open(ProductListActivity.class,
				intent(ProductListActivity.class).putExtra(ProductListActivity.KEY_PRODUCTS, "103,104,"));
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Two product ids give three rows, so row 1 is product 103 and row 2 is product 104.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("贝亲", text(list, 1, R.id.text_product_brand));
		assertEquals("宽口奶瓶", text(list, 1, R.id.text_product_title));
		assertEquals("规格：240毫升", text(list, 1, R.id.text_product_guige));

		row(list, 2).findViewById(R.id.checkbox_expected).performClick();
		assertTrue(_products.getProduct(104).isExpected());
		assertTrue(checked(list, 2, R.id.checkbox_expected));
		assertFalse(checked(list, 1, R.id.checkbox_expected));

		click(list, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the whole product as JSON under a "product" key. Row 1
		// (product 103) yields sku 1003.
		assertEquals(1003, new JSONObject(detail.getStringExtra(ProductInfoActivity.KEY_PRODUCT_JSON))
				.getJSONObject("product").getInt("sku"));

		Screens.byText(activity.getWindow().getDecorView(), "期望列表").performClick();
		assertEquals(ExpectationListActivity.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void productDetailShowsPriceOpensPictureAndCallsToOrder() {
		Product product = _products.getProduct(102);
		ProductInfoActivity activity = open(ProductInfoActivity.class,
				intent(ProductInfoActivity.class).putExtra(ProductInfoActivity.KEY_PRODUCT_JSON, product.toJSONString()));
		assertEquals("贝亲 产褥垫 20片", ((TextView) activity.findViewById(R.id.text_product_title)).getText().toString());
		// The price is shown with a thousands separator and two decimals, for example 1280 is
		// shown as "1,280.00".
		assertEquals("1,280.00", ((TextView) activity.findViewById(R.id.text_product_price)).getText().toString());
		assertEquals("file:///android_asset/products/1002.html",
				shadowOf((WebView) activity.findViewById(R.id.webview_product_info)).getLastLoadedUrl());

		View wrapper = activity.findViewById(R.id.webview_product_info_wrapper);
		// The click listener sits on the arrow's parent, not on the arrow. The first click moves
		// the WebView wrapper's absolute y and shows the down arrow. The second click puts y back
		// and shows the up arrow again.
		int y = ((AbsoluteLayout.LayoutParams) wrapper.getLayoutParams()).y;
		((View) activity.findViewById(R.id.background_product_info_uparrow).getParent()).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.background_product_info_downarrow).getVisibility());
		assertTrue(((AbsoluteLayout.LayoutParams) wrapper.getLayoutParams()).y != y);
		((View) activity.findViewById(R.id.background_product_info_uparrow).getParent()).performClick();
		assertEquals(y, ((AbsoluteLayout.LayoutParams) wrapper.getLayoutParams()).y);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.background_product_info_uparrow).getVisibility());

		activity.findViewById(R.id.image_product_pic).performClick();
		Intent picture = shadowOf(activity).getNextStartedActivity();
		assertEquals(1002, picture.getIntExtra(ProductPictureActivity.KEY_PRODUCT_SKU, 0));
		((ViewGroup) activity.findViewById(R.id.text_product_price).getParent().getParent()).getChildAt(2).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008201234", call.getData().toString());

		ProductPictureActivity pictures = open(ProductPictureActivity.class, picture);
		// With this sku's pictures, the next button starts disabled.
		assertFalse(pictures.findViewById(R.id.btn_next).isEnabled());
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap, and it hides both the title
		// bar and the bottom bar.
		pictures.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pictures.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(View.GONE, pictures.findViewById(R.id.bar_title).getVisibility());
		assertEquals(View.GONE, pictures.findViewById(R.id.bar_bottom).getVisibility());
	}

	@Test
	public void textZoomStopsAtItsLimits() {
		ProductInfoActivity activity = open(ProductInfoActivity.class,
				intent(ProductInfoActivity.class).putExtra(ProductInfoActivity.KEY_PRODUCT_JSON, _products.getProduct(101).toJSONString()));
		View increase = activity.findViewById(R.id.btn_increase);
		View decrease = activity.findViewById(R.id.btn_decrease);
		WebView page = (WebView) activity.findViewById(R.id.webview_product_info);
		// Four increases reach the upper limit of 19, and six decreases from there reach the lower
		// limit of 13. At each limit the matching button is disabled, while the opposite one is
		// enabled again.
		for (int i = 0; i < 4; i++) {
			increase.performClick();
		}
		// The size change is loaded as a javascript: URL, so the looper is drained before the last
		// loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setTextSize(19)", shadowOf(page).getLastLoadedUrl());
		assertFalse(increase.isEnabled());
		for (int i = 0; i < 6; i++) {
			decrease.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setTextSize(13)", shadowOf(page).getLastLoadedUrl());
		assertFalse(decrease.isEnabled());
		assertTrue(increase.isEnabled());
	}

	@Test
	public void wishListGathersWishesWantedItemsAndProductsAndDeletesThem() {
		// One checklist item and one product are marked wanted before the screen opens, so the
		// list starts with data in the two lower sections.
		_categories.setExpected(category("motherItems", "产妇卫生巾"), true);
		_products.setExpected(_products.getProduct(102), true);
		ExpectationListActivity activity = open(ExpectationListActivity.class, intent(ExpectationListActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.listview);

		Screens.byText(activity.getWindow().getDecorView(), "添加").performClick();
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_input)).setText("  婴儿推车 ");
		add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("我的心愿", text(list, 0, R.id.text_name));
		assertEquals("婴儿推车", text(list, 1, R.id.text_product));
		assertEquals("待产包", text(list, 2, R.id.text_name));
		assertEquals("产妇卫生巾：2包", text(list, 3, R.id.text_product));
		assertEquals("贝亲 产褥垫 20片", text(list, 4, R.id.text_product));
		// The rows are: user header, the new wish, hospital-bag header, the item, the product,
		// baby header and baby placeholder, which makes 7. Deleting the product leaves 6.
		assertEquals(7, list.getAdapter().getCount());
		click(list, 4);
		assertEquals(ProductInfoActivity.class.getName(), started(activity));

		// Edit mode shows the done button and a delete button on each deletable row. Each delete
		// asks for confirmation first, and again the negative-slot button confirms.
		activity.findViewById(R.id.btn_list_edit).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_list_done).getVisibility());
		assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.btn_delete).getVisibility());
		row(list, 4).findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.str_confirm_delete), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(_products.getProduct(102).isExpected());
		assertEquals(6, list.getAdapter().getCount());

		// After the product is gone, the item is at row 3 and the wish at row 1. Deleting both
		// clears the item's wanted flag and brings the two placeholders back in their place.
		row(list, 3).findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(list, 1).findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(category("motherItems", "产妇卫生巾").isExpected());
		assertEquals(activity.getString(R.string.expectation_list_user_default), text(list, 1, R.id.text_product));
		assertEquals(activity.getString(R.string.expectation_list_mother_default), text(list, 3, R.id.text_product));
	}

	@Test
	public void mailCarriesTheWishList() {
		_categories.setExpected(category("newBornItems", "婴儿床"), true);
		_products.setExpected(_products.getProduct(201), true);
		ExpectationListActivity activity = open(ExpectationListActivity.class, intent(ExpectationListActivity.class));
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.btn_predelivery_package).getParent();
		// The mail button is the last child of the bar that holds the hospital-bag button.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("期望列表", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("这是我为宝宝出生准备的期望列表"));
		// Each wanted entry becomes a line starting with "* ": first the checklist item with its
		// quantity, then the product title.
		assertTrue(body, body.contains("* 婴儿床：1张\n* 好孩子 实木婴儿床 120×65厘米\n"));
		// A leftover {0} would mean the body's format pattern was never filled in. The user
		// placeholder text must not appear in the mail even though the user section is empty.
		assertFalse(body, body.contains("{0}"));
		assertFalse(body, body.contains(activity.getString(R.string.expectation_list_user_default)));
	}

	@Test
	public void placeholderRowsLeadToAddingAndChecklistsAndCannotBeDeleted() {
		ExpectationListActivity activity = open(ExpectationListActivity.class, intent(ExpectationListActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// An empty list still has six rows: three headers, each followed by a placeholder. Header
		// row 0 is disabled, so it cannot be clicked.
		assertEquals(6, list.getAdapter().getCount());
		assertFalse(list.getAdapter().isEnabled(0));
		assertEquals(activity.getString(R.string.expectation_list_baby_default), text(list, 5, R.id.text_product));

		activity.findViewById(R.id.btn_list_edit).performClick();
		// Placeholders have no delete button in edit mode. A long click on a placeholder opens no
		// dialog either, so the latest dialog is still the earlier one.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_delete).getVisibility());
		Dialog before = ShadowDialog.getLatestDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, 3);
		assertSame(before, ShadowDialog.getLatestDialog());

		click(list, 1);
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(add.isShowing());
		((EditText) add.findViewById(R.id.edit_input)).setText("   ");
		add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.expectation_list_user_default), text(list, 1, R.id.text_product));

		// The hospital-bag placeholder opens its checklist and finishes the wish list, so a new
		// instance is opened to test the baby placeholder.
		click(list, 3);
		assertEquals(PredeliveryPackageActivity.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
		activity = open(ExpectationListActivity.class, intent(ExpectationListActivity.class));
		list = (ListView) activity.findViewById(R.id.listview);
		click(list, 5);
		assertEquals(NewbornNecessityActivity.class.getName(), started(activity));
	}
}
