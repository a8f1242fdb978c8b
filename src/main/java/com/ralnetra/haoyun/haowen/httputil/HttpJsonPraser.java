package com.ralnetra.haoyun.haowen.httputil;

import com.ralnetra.haoyun.haowen.models.AccountQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the question list answers of api.php into AccountQuestion objects.
 */
public class HttpJsonPraser {

    /**
     * Loads one page of questions: type 10 the experts' list of a category, 11 the user's own
     * questions, 12 a keyword search in a category. The answer reads
     * {"data":{"total":n,"data":[{"question_id", "question_title", "question_addtime" (Unix
     * seconds), "question_content", "question_username", "question_hasnew" (1 = new reply),
     * "question_answernum", "question_category"}, ...]}}.
     *
     * @return true when the list has no more pages (this page reaches the total); false when more
     *         pages exist, and false with nothing added to out when the request or parsing fails.
     */
    public static boolean getAccountQuestions(int questionType, int offset, List<AccountQuestion> out, String keyword,
            String category) {
        JSONObject response;
        // Any type other than TYPE_EXPERT and TYPE_MY runs a keyword search.
        if (questionType == AccountQuestion.TYPE_EXPERT) {
            response = HttpRequestUtils.getAccountExpertsQuestionResponse(offset, category);
        } else if (questionType == AccountQuestion.TYPE_MY) {
            response = HttpRequestUtils.getAccountMyQuestionResponse(offset);
        } else {
            response = HttpRequestUtils.doSearchResponse(keyword, category, offset);
        }
        // A null response means the request failed; out is left untouched.
        if (response == null) {
            return false;
        }
        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray array = data.getJSONArray("data");
            int total = data.getInt("total");
            // Items go into a separate list and are added to out only after the whole page has
            // parsed, so a missing field leaves out unchanged.
            List<AccountQuestion> questions = new ArrayList<AccountQuestion>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AccountQuestion question = new AccountQuestion(questionType, item.getString("question_title"),
                        item.getInt("question_id"), item.getString("question_addtime"),
                        item.getString("question_content"), item.getString("question_username"),
                        item.getInt("question_hasnew"), item.getInt("question_answernum"));
                question.setmQuestionCat(item.getString("question_category"));
                questions.add(question);
            }
            out.addAll(questions);
            // For example, offset 20 plus 10 items against a total of 30 gives 30 >= 30, so this
            // was the last page.
            return offset + questions.size() >= total;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
