package com.ralnetra.haoyun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ralnetra.haoyun.haowen.models.AccountQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountQuestionDBHelperTest {

	private AccountQuestion question(int type, int id, String title, int answers) {
		AccountQuestion question = new AccountQuestion();
		question.setQuestionType(type);
		question.setmQuestionId(id);
		question.setmQuestionTitle(title);
		question.setmQuestionTime("2014-03-05 14:30:00");
		question.setQuestionContent("content " + id);
		question.setmQuestionAnswerNum(answers);
		return question;
	}

	@Test
	public void cachesQuestionsPerListAndKeepsStoredFieldsOnSparseUpdate() {
		AccountQuestionDBHelper db = new AccountQuestionDBHelper(RuntimeEnvironment.getApplication());
		db.insertAllItems(Arrays.asList(question(AccountQuestion.TYPE_EXPERT, 1, "one", 2),
				question(AccountQuestion.TYPE_EXPERT, 2, "two", 0), question(AccountQuestion.TYPE_MY, 3, "mine", 0)));
		AccountQuestion sparse = question(AccountQuestion.TYPE_EXPERT, 1, "one again", 0);
		sparse.setQuestionContent(null);
		db.insertAllItems(Arrays.asList(sparse));

		List<AccountQuestion> experts = db.getAllQuestions(AccountQuestion.TYPE_EXPERT, 0, 10);
		assertEquals(2, experts.size());
		assertEquals(2, experts.get(0).getmQuestionId());
		AccountQuestion one = db.getAccountQuestionById(AccountQuestion.TYPE_EXPERT, 1);
		assertEquals("one again", one.getmQuestionTitle());
		assertEquals("content 1", one.getQuestionContent());
		assertEquals(2, one.getmQuestionAnswerNum());

		db.clearMyTableData();
		assertTrue(db.getAllQuestions(AccountQuestion.TYPE_MY, 0, 10).isEmpty());
	}
}
