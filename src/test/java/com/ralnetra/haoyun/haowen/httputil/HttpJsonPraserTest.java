package com.ralnetra.haoyun.haowen.httputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnetra.haoyun.QaServerRule;
import com.ralnetra.haoyun.TestState;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpJsonPraserTest {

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

	@Test
	public void xxteaMatchesKnownVector() throws Exception {
		// The vector of the reference XXTEA libraries (xxtea-pecl and others): a 10-byte key,
		// padded with zeros, and the data length kept in the last word.
		byte[] encrypted = Xxtea.encrypt("Hello World! 你好，中国🇨🇳！".getBytes("UTF-8"), "1234567890".getBytes("UTF-8"));
		assertEquals("D4t0rVXUDl3bnWdERhqJmFIanfn/6zAxAY9jD6n9MSMQNoD8TOS4rHHcGuE=",
				Base64.getEncoder().encodeToString(encrypted));
	}

	@Test
	public void listEndsWhenThePageReachesTheTotal() {
		List<AccountQuestion> questions = new ArrayList<AccountQuestion>();
		assertFalse(HttpJsonPraser.getAccountQuestions(AccountQuestion.TYPE_EXPERT, 0, questions, "", "0"));
		assertEquals(10, questions.size());
		assertEquals("备孕要提前吃叶酸吗", questions.get(0).getmQuestionTitle());
		assertEquals("61", questions.get(0).getmQuestionCat());
		assertTrue(HttpJsonPraser.getAccountQuestions(AccountQuestion.TYPE_EXPERT, 10, questions, "", "0"));
		assertEquals(12, questions.size());

		questions.clear();
		assertTrue(HttpJsonPraser.getAccountQuestions(AccountQuestion.TYPE_SEARCH, 0, questions, "咖啡", "0"));
		assertEquals(1, questions.size());
		assertEquals(AccountQuestion.TYPE_SEARCH, questions.get(0).getQuestionType());

		server.stop();
		questions.clear();
		assertFalse(HttpJsonPraser.getAccountQuestions(AccountQuestion.TYPE_EXPERT, 0, questions, "", "0"));
		assertTrue(questions.isEmpty());
	}
}
