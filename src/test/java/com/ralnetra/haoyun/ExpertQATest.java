/*
 * Robolectric tests for the expert question-and-answer screens, run against the HTTP server
 * provided by QaServerRule. They cover paged loading with a load-more footer, keyword search,
 * category filtering, question detail with expert answers, login, registration, asking a question,
 * follow-ups on one's own question, the new-reply badge, and logging out. Network work finishes on
 * the main looper, so almost every action is followed by idle() before results are read. logIn()
 * runs the login task directly, and AccountCache then holds the user and token that the screens
 * read.
 */
package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnetra.haoyun.db.AccountQuestionDBHelper;
import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.haowen.httputil.HttpRequestUtils;
import com.ralnetra.haoyun.haowen.models.AccountAnswer;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;
import com.ralnetra.haoyun.haowen.models.AccountTaskFeedBack;
import com.ralnetra.haoyun.haowen.tasks.AccountLoginTask;
import com.ralnetra.haoyun.util.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The expert Q&A screens against the server stand-in (stubs/qa-server) with its seed file: twelve
 * questions, two of them by 小美 (password 123456), one of those answered by the expert 李医生.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertQATest {

	/**
	 * The rule supplies the server every request in these tests goes to. Its seed data fixes
	 * counts such as the twelve questions used below.
	 */
	@Rule
	public QaServerRule server = new QaServerRule();

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, String buttonText) {
		// The search is limited to Button views, so a label that also appears in a TextView does
		// not match it. Idling afterwards lets the request the click started deliver its result.
		Screens.byText(activity.getWindow().getDecorView(), buttonText, Button.class).performClick();
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof AccountQuestion) {
				titles.add(((AccountQuestion) list.getAdapter().getItem(i)).getmQuestionTitle());
			}
		}
		return titles;
	}

	/**
	 * The row view is returned so the caller can also click it directly, which runs the footer's
	 * own listener instead of the list's item listener.
	 */
	private static View clickItem(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		View view = adapter.getView(position, null, list);
		list.performItemClick(view, position, adapter.getItemId(position));
		idle();
		return view;
	}

	private static void logIn() {
		// Both callbacks are left empty because only the task's effect on AccountCache matters.
		// idle() lets the task finish before the caller goes on.
		new AccountLoginTask(new AccountTaskFeedBack() {
			public void onFeedBack(boolean empty) {
			}

			public void onFeedBack(HashMap<String, String> data) {
			}
		}, "小美", "123456").execute();
		idle();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView expertList(Activity activity) {
		return (ListView) activity.findViewById(R.id.account_experts_list);
	}

	private static void search(Activity activity, String text) {
		EditText keyword = (EditText) activity.findViewById(R.id.account_search_keyword);
		keyword.setText(text);
		// Search is triggered by the keyboard's Done action on the keyword field, not by a button.
		keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	@Test
	public void homeMenuOpensExpertListWhichLoadsMore() {
		Intent next = Screens.tapHomeMenu(R.drawable.menu_experts);
		assertEquals(AccountsExpertQAActivity.class.getName(), next.getComponent().getClassName());

		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, next);
		ListView list = expertList(qa);
		// The first page holds 10 of the 12 seeded questions.
		assertEquals(10, titles(list).size());
		assertEquals("备孕要提前吃叶酸吗", titles(list).get(0));
		String time = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_time)).getText().toString();
		assertTrue(time, time.matches("提问时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// A load-more tapped while a refresh is still loading is dropped; the footer works again after.
		qa.findViewById(R.id.btn_refresh).performClick();
		// Position 11 is the footer: one leading row plus ten questions.
		View footer = list.getAdapter().getView(11, null, list);
		footer.performClick();
		idle();
		assertEquals(10, titles(list).size());
		// The first footer click comes while the refresh is still loading and adds nothing. The
		// second one loads the last 2 questions, after which the footer is removed because nothing
		// more remains.
		footer.performClick();
		idle();
		assertEquals(12, titles(list).size());
		assertEquals("孕早期可以喝咖啡吗", titles(list).get(11));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void searchShowsMatchesAndNeedsAKeyword() {
		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, null);
		search(qa, "孕期");
		ListView list = expertList(qa);
		assertEquals(Arrays.asList("孕期可以养猫吗", "孕期每天喝多少牛奶", "孕期能吃螃蟹吗"), titles(list));
		assertEquals("孕期可以养猫吗", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.list_item_text)).getText().toString());

		search(qa, "双胞胎");
		// A keyword with no matches shows the no-more-questions toast. A blank keyword is refused
		// with the search tip instead.
		assertEquals(qa.getString(R.string.str_no_more_question), ShadowToast.getTextOfLatestToast());

		search(qa, "  ");
		assertEquals(qa.getString(R.string.str_account_do_search_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newSearchAfterLoadMoreStartsFromTheFirstPage() {
		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, null);
		// This keyword matches more than a page, so the footer can load an eleventh row.
		search(qa, "？");
		ListView list = expertList(qa);
		assertEquals(10, titles(list).size());
		list.getAdapter().getView(11, null, list).performClick();
		idle();
		assertEquals(11, titles(list).size());

		search(qa, "宝宝");
		// The new keyword's three matches replace the list instead of being appended to the eleven
		// rows, so paging has started again from the first page.
		assertEquals(Arrays.asList("备孕要提前吃叶酸吗", "新生儿黄疸怎么看", "产后多久可以运动"), titles(expertList(qa)));
	}

	@Test
	public void categoryFilterReloadsTheList() {
		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, null);
		qa.findViewById(R.id.account_experts_selector_text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView categories = (ListView) dialog.findViewById(R.id.category_list_view);
		// The dialog lists 10 categories. Choosing one closes the dialog, shows its name in the
		// selector, and reloads the list with only that category's questions.
		assertEquals(10, categories.getAdapter().getCount());
		clickItem(categories, categoryPosition(categories, "孕早期"));
		assertFalse(dialog.isShowing());
		assertEquals("孕早期", text(qa, R.id.account_experts_selector_text));
		assertEquals(Arrays.asList("孕吐很厉害怎么办", "孕早期可以喝咖啡吗"), titles(expertList(qa)));

		// A category chosen while a refresh is still loading gets its own rows, not the refresh's.
		qa.findViewById(R.id.btn_refresh).performClick();
		qa.findViewById(R.id.account_experts_selector_text).performClick();
		clickItem(categories, categoryPosition(categories, "孕中期"));
		assertEquals(Arrays.asList("孕中期腿抽筋", "什么时候做唐筛"), titles(expertList(qa)));
	}

	/**
	 * This scans from position 0 until a row's text equals the name. If the name is absent it runs
	 * past the end and fails inside getView.
	 */
	private static int categoryPosition(ListView categories, String name) {
		int position = 0;
		while (!((TextView) categories.getAdapter().getView(position, null, categories).findViewById(R.id.list_item_text))
				.getText().toString().equals(name)) {
			position++;
		}
		return position;
	}

	@Test
	public void openQuestionShowsItsAnswers() {
		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, null);
		clickItem(expertList(qa), 1 + titles(expertList(qa)).indexOf("备孕要提前吃叶酸吗"));
		Intent next = shadowOf(qa).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("type", 0));

		AccountQADetailActivity detail = start(AccountQADetailActivity.class, next);
		assertEquals("备孕要提前吃叶酸吗", text(detail, R.id.list_question_title));
		assertEquals("豆豆妈", text(detail, R.id.list_question_owner));
		assertEquals(View.GONE, detail.findViewById(R.id.account_bottom).getVisibility());
		ListView answers = (ListView) detail.findViewById(R.id.account_answer_list);
		// Row 1 is the expert's answer and row 2 an ordinary one. The type on each answer decides
		// which style of row it gets.
		assertEquals(3, answers.getAdapter().getCount());
		AccountAnswer expert = (AccountAnswer) answers.getAdapter().getItem(1);
		assertEquals(AccountAnswer.TYPE_EXPERT, expert.getmAnswerType());
		View row = answers.getAdapter().getView(1, null, answers);
		assertEquals("李医生", ((TextView) row.findViewById(R.id.list_answer_user)).getText().toString());
		assertEquals("需要。建议怀孕前三个月开始，每天补充0.4毫克叶酸，一直吃到孕早期结束。",
				((TextView) row.findViewById(R.id.list_answer_content)).getText().toString());
		assertEquals(AccountAnswer.TYPE_NORMAL, ((AccountAnswer) answers.getAdapter().getItem(2)).getmAnswerType());
	}

	@Test
	public void logInFromMyQuestionsRefusesAWrongPassword() {
		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, null);
		// Without a login, the my-questions tab opens the login screen and the experts tab stays
		// selected.
		qa.findViewById(R.id.account_menu_my).performClick();
		Intent next = shadowOf(qa).getNextStartedActivity();
		assertEquals(AccountsLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(((RadioButton) qa.findViewById(R.id.account_menu_experts)).isChecked());

		AccountsLoginActivity login = start(AccountsLoginActivity.class, next);
		// An empty form is refused with the prompt tip. A wrong password shows the server's error,
		// keeps the screen open and caches no user.
		click(login, "登录");
		assertEquals(login.getString(R.string.str_account_login_prompt_tip), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account_login_user, "小美");
		type(login, R.id.account_login_password, "654321");
		click(login, "登录");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(AccountCache.getAccountUser());

		type(login, R.id.account_login_password, "123456");
		click(login, "登录");
		assertTrue(login.isFinishing());
		assertEquals("小美", AccountCache.getAccountUser());
		// A successful login finishes the screen and caches the user with a 32-character token.
		assertEquals(32, AccountCache.getAccountToken().length());
	}

	@Test
	public void registerTakesTheDueDateAndRefusesATakenName() {
		// The due date saved in the mom settings pre-fills the register form, formatted as
		// year-month-day without zero padding.
		Calendar due = Calendar.getInstance();
		due.set(2030, Calendar.MARCH, 5);
		SettingsUtils.getMom(RuntimeEnvironment.getApplication()).setDueDate(due.getTime());
		SettingsUtils.saveMom(RuntimeEnvironment.getApplication());
		AccountRegisterActivity register = start(AccountRegisterActivity.class, null);
		assertEquals("2030-3-5", text(register, R.id.account_register_date));

		type(register, R.id.account_login_user, "小美");
		type(register, R.id.account_login_email, "mei@example.com");
		type(register, R.id.account_login_password, "abc123");
		type(register, R.id.account_login_repeat_password, "abc124");
		// A mismatched repeat password gets the password tip. With matching passwords, a name that
		// is already registered gets the server's taken-name message, and a new name goes to the
		// welcome screen and logs that user in.
		click(register, "注册");
		assertEquals(register.getString(R.string.str_account_register_password_tip), ShadowToast.getTextOfLatestToast());
		type(register, R.id.account_login_repeat_password, "abc123");
		click(register, "注册");
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());

		type(register, R.id.account_login_user, "团团妈");
		click(register, "注册");
		assertEquals(AccountsWelcomeActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
		assertEquals("团团妈", AccountCache.getAccountUser());
	}

	@Test
	public void askAQuestionAndFindItInMyQuestions() {
		logIn();
		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, null);
		click(qa, "我要提问");
		// Asking is started for a result, so the new question's id can be passed back to the list
		// screen.
		Intent ask = shadowOf(qa).getNextStartedActivityForResult().intent;
		AccountSubmitQuestionActivity submit = start(AccountSubmitQuestionActivity.class, ask);
		// The submit screen preselects a category, so the selector never shows the "select"
		// placeholder.
		assertFalse(text(submit, R.id.account_experts_selector_text).equals(submit.getString(R.string.str_category_select)));

		type(submit, R.id.account_expert_submit_field_title, "脚肿");
		type(submit, R.id.account_expert_submit_field_content, "孕32周，脚肿得厉害。");
		click(submit, "提交");
		// The two-character title is refused with the title tip, and the longer title is accepted.
		assertEquals(submit.getString(R.string.str_account_expert_submit_title_tip), ShadowToast.getTextOfLatestToast());
		type(submit, R.id.account_expert_submit_field_title, "孕晚期脚肿怎么办");
		click(submit, "提交");
		assertTrue(submit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		Intent result = shadowOf(submit).getResultIntent();
		// Twelve seeded questions make the new one id 13. receiveResult hands this result back, as
		// the framework would when the submit screen closes.
		assertEquals(13, result.getIntExtra("qid", -1));
		shadowOf(qa).receiveResult(ask, Activity.RESULT_OK, result);

		qa.findViewById(R.id.account_menu_my).performClick();
		idle();
		ListView mine = (ListView) qa.findViewById(R.id.account_my_list);
		// The new question is listed first, with the no-answer status, ahead of the user's two
		// seeded questions.
		assertEquals(Arrays.asList("孕晚期脚肿怎么办", "孕中期腿抽筋", "孕早期可以喝咖啡吗"), titles(mine));
		assertEquals(qa.getString(R.string.str_question_no), ((TextView) mine.getAdapter().getView(0, null, mine)
				.findViewById(R.id.list_item_status)).getText().toString());
	}

	@Test
	public void newReplyBadgeAndFollowUpOnOwnQuestion() {
		logIn();
		ActivityController<AccountsExpertQAActivity> controller = Robolectric.buildActivity(AccountsExpertQAActivity.class).setup();
		AccountsExpertQAActivity qa = controller.get();
		// The badge counts own questions with unseen replies. Here there is one.
		assertEquals(View.VISIBLE, qa.findViewById(R.id.new_nums).getVisibility());
		assertEquals("1", text(qa, R.id.new_nums));

		qa.findViewById(R.id.account_menu_my).performClick();
		idle();
		ListView mine = (ListView) qa.findViewById(R.id.account_my_list);
		assertEquals(qa.getString(R.string.str_question_new), ((TextView) mine.getAdapter().getView(1, null, mine)
				.findViewById(R.id.list_item_status)).getText().toString());
		clickItem(mine, 1);
		Intent next = shadowOf(qa).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("type", 0));

		AccountQADetailActivity detail = start(AccountQADetailActivity.class, next);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.account_bottom).getVisibility());
		click(detail, "提交");
		// An empty follow-up is refused with an error toast. A valid one is added as row 2 of the
		// answers, and the input is cleared.
		assertEquals(detail.getString(R.string.str_content_error_detail), ShadowToast.getTextOfLatestToast());
		type(detail, R.id.account_expert_submit_follow, "每天半杯可以吗？");
		click(detail, "提交");
		ListView answers = (ListView) detail.findViewById(R.id.account_answer_list);
		assertEquals(3, answers.getAdapter().getCount());
		assertEquals("每天半杯可以吗？", ((AccountAnswer) answers.getAdapter().getItem(2)).getmAnswerContent());
		assertEquals("", text(detail, R.id.account_expert_submit_follow));

		// Reopening the detail loads from the server, so the follow-up was stored there under the
		// logged-in user's name.
		detail = start(AccountQADetailActivity.class, next);
		answers = (ListView) detail.findViewById(R.id.account_answer_list);
		assertEquals("小美", ((AccountAnswer) answers.getAdapter().getItem(2)).getmAnswerUser());

		// Returning to the list after the question was viewed recomputes the badge, which is then
		// hidden.
		controller.pause().resume();
		idle();
		assertEquals(View.GONE, qa.findViewById(R.id.new_nums).getVisibility());
	}

	@Test
	public void myQuestionsFooterLoadsMoreAndOpensNoQuestion() {
		logIn();
		// Nine more questions plus the two seeded ones make 11, one more than a page holds.
		for (int i = 1; i <= 9; i++) {
			HttpRequestUtils.getAccountSubmitResponse("第" + i + "个问题", "内容", "69");
		}
		AccountsExpertQAActivity qa = start(AccountsExpertQAActivity.class, null);
		qa.findViewById(R.id.account_menu_my).performClick();
		idle();
		ListView mine = (ListView) qa.findViewById(R.id.account_my_list);
		assertEquals(10, titles(mine).size());
		// The footer chosen as a row, as the keys do, opens nothing.
		View footer = clickItem(mine, 10);
		assertNull(shadowOf(qa).getNextStartedActivity());
		footer.performClick();
		idle();
		assertEquals(11, titles(mine).size());
	}

	@Test
	public void emptyCategoriesAndAFollowUpReplyWithoutIdAreHandled() throws Exception {
		logIn();
		// The detail screen is opened before the server is switched, so it has already loaded the
		// real two answers.
		Intent own = new Intent(RuntimeEnvironment.getApplication(), AccountQADetailActivity.class).putExtra("type", 2).putExtra("id", 1);
		AccountQADetailActivity detail = start(AccountQADetailActivity.class, own);
		// From here on every request gets code 0 with empty data and an empty qid, so the category
		// list is empty and a follow-up reply has no id.
		HttpServer faulty = replyingWith("{\"code\":0,\"data\":[],\"qid\":\"\"}");
		try {
			// No categories from the server: the built-in ones are offered.
			AccountSubmitQuestionActivity submit = start(AccountSubmitQuestionActivity.class, null);
			assertFalse(text(submit, R.id.account_experts_selector_text).equals(submit.getString(R.string.str_category_select)));

			type(detail, R.id.account_expert_submit_follow, "每天半杯可以吗？");
			click(detail, "提交");
			// A reply without an id shows a dialog, adds no answer, and leaves the typed text in
			// place so it can be sent again.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(2, ((ListView) detail.findViewById(R.id.account_answer_list)).getAdapter().getCount());
			assertEquals("每天半杯可以吗？", text(detail, R.id.account_expert_submit_follow));
		} finally {
			// The server is stopped even when an assertion fails, which frees its port.
			faulty.stop(0);
		}
	}

	/** Points the app at a server that answers every request with body. */
	private static HttpServer replyingWith(String body) throws IOException {
		// Port 0 lets the system pick a free port, which is why the port is read from getAddress()
		// only after the server starts.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The content length is the exact UTF-8 byte count, because the body is sent as bytes.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	@Test
	public void welcomeAsksAQuestionOrLogsOut() {
		logIn();
		// This question is only put into the local question database, which makes it possible to
		// check that logging out clears that database.
		AccountQuestion mine = new AccountQuestion(AccountQuestion.TYPE_MY, "孕中期腿抽筋", 4, "1700000000");
		AccountQuestionDBHelper db = new AccountQuestionDBHelper(RuntimeEnvironment.getApplication());
		db.insertAllItems(Arrays.asList(mine));

		AccountsWelcomeActivity welcome = start(AccountsWelcomeActivity.class, null);
		assertEquals("小美", text(welcome, R.id.account_welcome_user));
		// Asking from the welcome screen opens the submit screen and finishes the welcome screen.
		click(welcome, "我要提问");
		assertEquals(AccountSubmitQuestionActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		welcome = start(AccountsWelcomeActivity.class, null);
		// Logging out finishes the screen, clears the cached user and token, and empties the
		// stored own questions.
		click(welcome, "退出登录");
		assertTrue(welcome.isFinishing());
		assertNull(AccountCache.getAccountUser());
		assertNull(AccountCache.getAccountToken());
		assertTrue(db.getAllQuestions(AccountQuestion.TYPE_MY, 0, 10).isEmpty());
	}
}
