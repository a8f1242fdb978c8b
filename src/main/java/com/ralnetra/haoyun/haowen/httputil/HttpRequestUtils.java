/*
 * Builds requests for a user service and a question-and-answer service, sends them through
 * HttpApiPost or HttpApiGet, and turns each response body into a JSONObject. Each request builder
 * returns a raw HttpEntity, and a matching public wrapper passes it to transferEntityToJson,
 * turning a null entity, an empty body or any of the three caught exceptions into a null result.
 * Login and registration encrypt their text fields with Xxtea under a key built from the current
 * second, then Base64-encode them. Question calls read the token or user name from AccountCache,
 * so they depend on an account having been cached first.
 */
package com.ralnetra.haoyun.haowen.httputil;

import com.ralnetra.haoyun.haowen.cache.AccountCache;
import com.ralnetra.haoyun.util.StringUtils;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtils {

    /**
     * Reads the whole body line by line into one string and parses it as a single JSON object. A
     * null entity or an empty body gives null instead of an exception. readLine drops line breaks,
     * which JSON does not need between tokens.
     */
    public static JSONObject transferEntityToJson(final HttpEntity entity) throws IllegalStateException, IOException,
            JSONException {
        JSONObject jsonData = null;
        if (entity != null) {
            InputStream is = entity.getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            try {
                while ((line = in.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                // Closing in finally releases the stream even when readLine throws partway through
                // the body.
                in.close();
            }
            String backContent = buffer.toString();
            if (!StringUtils.isNullOrEmpty(backContent)) {
                // A body that is not a JSON object, such as an array or plain text, throws
                // JSONException here, and the caller must handle it.
                jsonData = new JSONObject(backContent);
            }
        }
        return jsonData;
    }

    /**
     * Each credential field is encrypted, Base64-encoded and wrapped in a String before it is
     * added. The entity from postData is returned unread.
     */
    private static HttpEntity accountLogin(String userName, String userPwd) {
        // Per-request xxtea key, derived from the current Unix time in seconds
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
        // For example, 1234567890123 ms becomes the time "1234567890", and the key starts
        // "1234567890,xxtea,".
        String key = time + ",xxtea," + "YOUR_XXTEA_SECRET";
        // The same time string ends the URL path, so the request carries the time value that the
        // key was built from.
        String url = "http://user.service.example/member/ajax_login/xxtea/" + time;
        HttpApiPost apiPost = new HttpApiPost(url);
        // getBytes uses the platform default charset, and a null userName throws
        // NullPointerException before anything is sent.
        apiPost.addApiParams("username", new String(Base64.encode(Xxtea.encrypt(userName.getBytes(),
                key.getBytes()))));
        apiPost.addApiParams("password", new String(Base64.encode(Xxtea.encrypt(userPwd.getBytes(),
                key.getBytes()))));
        apiPost.addApiParams("appKey", "YOUR_APP_KEY");
        // The fixed verify text is encrypted with the same key, so its ciphertext changes from one
        // second to the next.
        apiPost.addApiParams("verify",
                new String(Base64.encode(Xxtea.encrypt("YOUR_VERIFY_TEXT".getBytes(), key.getBytes()))));
        return apiPost.postData();
    }

    /**
     * Same scheme as accountLogin. mDate must hold at least three elements (year, month, day), or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static HttpEntity accountRegister(String userName, String userPwd, String userMail, int userRole,
            int[] mDate) {
        // Per-request xxtea key, derived from the current Unix time in seconds
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
        String key = time + ",xxtea," + "YOUR_XXTEA_SECRET";
        String url = "http://user.service.example/member/ajax_register/xxtea/" + time;
        HttpApiPost apiPost = new HttpApiPost(url);
        apiPost.addApiParams("nickname", new String(Base64.encode(Xxtea.encrypt(userName.getBytes(),
                key.getBytes()))));
        apiPost.addApiParams("password", new String(Base64.encode(Xxtea.encrypt(userPwd.getBytes(),
                key.getBytes()))));
        apiPost.addApiParams("email", new String(Base64.encode(Xxtea.encrypt(userMail.getBytes(),
                key.getBytes()))));
        // Role and date fields go as plain decimal strings. Only nickname, password, email and
        // verify are encrypted.
        apiPost.addApiParams("section", String.valueOf(userRole));
        apiPost.addApiParams("year", String.valueOf(mDate[0]));
        apiPost.addApiParams("month", String.valueOf(mDate[1]));
        apiPost.addApiParams("day", String.valueOf(mDate[2]));
        apiPost.addApiParams("appKey", "YOUR_APP_KEY");
        apiPost.addApiParams("verify",
                new String(Base64.encode(Xxtea.encrypt("YOUR_VERIFY_TEXT".getBytes(), key.getBytes()))));
        return apiPost.postData();
    }

    /**
     * Public, unlike the other builders. It returns null without any network call when no token is
     * cached.
     */
    public static HttpEntity accountSubmit(String question, String content, String category) {
        String subUrl = "http://ask.service.example/question/m_question_submit.html";
        HttpApiPost apiPost = new HttpApiPost(subUrl);
        HttpEntity postData = null;
        String token = AccountCache.getAccountToken();
        // The HttpApiPost above is already built but never sent on this path. A null return makes
        // transferEntityToJson, and so the wrapper, return null.
        if (StringUtils.isNullOrEmpty(token)) return postData;
        apiPost.addApiParams("appKey", "YOUR_APP_KEY");
        apiPost.addApiParams("token", token);
        apiPost.addApiParams("title", question);
        apiPost.addApiParams("content", content);
        apiPost.addApiParams("category", category);
        apiPost.addApiParams("from", "4");
        postData = apiPost.postData();
        return postData;
    }

    /**
     * Same request as doSearch with an empty keyword, so results are filtered only by category.
     */
    private static HttpEntity getAccountExpertsQuestion(int offset, String category) {
        String serverUrl = "http://ask.service.example/_api/api.php";
        HttpApiGet apiGet = new HttpApiGet(serverUrl);
        apiGet.addApiParams("schema", "m_get_question_search");
        apiGet.addApiParams("offset", String.valueOf(offset));
        // Pages of 10 rows. offset is passed through unchanged.
        apiGet.addApiParams("limit", String.valueOf(10));
        apiGet.addApiParams("keyword", "");
        apiGet.addApiParams("cat", category);
        apiGet.addApiParams("use_page", String.valueOf(1));
        HttpEntity getData = apiGet.getData();
        return getData;
    }

    /**
     * Lists questions for the user name held in AccountCache. The token is not checked here.
     */
    private static HttpEntity getAccountMyQuestion(int offset) {
        String serverUrl = "http://ask.service.example/_api/api.php";
        HttpApiGet apiGet = new HttpApiGet(serverUrl);
        apiGet.addApiParams("schema", "m_get_my_question");
        apiGet.addApiParams("offset", String.valueOf(offset));
        apiGet.addApiParams("limit", String.valueOf(10));
        String username = AccountCache.getAccountUser();
        apiGet.addApiParams("username", username);
        apiGet.addApiParams("use_page", String.valueOf(1));
        HttpEntity getData = apiGet.getData();
        return getData;
    }

    /**
     * Uses a larger page of 50 rows for one question's detail, selected by qId.
     */
    private static HttpEntity getAccountAnswer(int offset, int qId) {
        String serverUrl = "http://ask.service.example/_api/api.php";
        HttpApiGet apiGet = new HttpApiGet(serverUrl);
        apiGet.addApiParams("schema", "m_get_question_detail");
        apiGet.addApiParams("offset", String.valueOf(offset));
        apiGet.addApiParams("limit", String.valueOf(50));
        apiGet.addApiParams("qid", String.valueOf(qId));
        apiGet.addApiParams("use_page", String.valueOf(1));
        HttpEntity getData = apiGet.getData();
        return getData;
    }

    /**
     * With no cached token the path is the question id plus ".html". With a token, the app key and
     * the token are added as further path segments before ".html", for example qId 42 gives
     * "42/<appKey>/<token>.html".
     */
    private static HttpEntity updateAccountQuestion(int qId) {
        String serverUrl;

        String token = AccountCache.getAccountToken();
        if (StringUtils.isNullOrEmpty(token)) {
            serverUrl = "http://ask.service.example/question/m_question_view" + "/" + String.valueOf(qId) + ".html";
        } else {
            serverUrl = "http://ask.service.example/question/m_question_view" + "/" + String.valueOf(qId) + "/"
                    + "YOUR_APP_KEY" + "/" + token + ".html";
        }

        HttpApiGet apiGet = new HttpApiGet(serverUrl);
        HttpEntity getData = apiGet.getData();
        return getData;
    }

    /**
     * Needs a cached token, like accountSubmit. Without one it returns null and nothing is sent.
     */
    private static HttpEntity askAgainQuestion(int qId, String askMore) {
        String askUrl = "http://ask.service.example/question/m_additional_question.html";
        HttpApiPost apiPost = new HttpApiPost(askUrl);
        HttpEntity postData = null;
        String token = AccountCache.getAccountToken();
        if (StringUtils.isNullOrEmpty(token)) return postData;
        apiPost.addApiParams("appKey", "YOUR_APP_KEY");
        apiPost.addApiParams("token", token);
        apiPost.addApiParams("qid", String.valueOf(qId));
        apiPost.addApiParams("addtionalQuestionContent", askMore);
        postData = apiPost.postData();
        return postData;
    }

    /**
     * Parameter order is keyword, category, offset, which doSearchResponse keeps.
     */
    private static HttpEntity doSearch(String keyWord, String category, int offset) {
        String subUrl = "http://ask.service.example/_api/api.php";
        HttpApiGet apiGet = new HttpApiGet(subUrl);
        apiGet.addApiParams("schema", "m_get_question_search");
        apiGet.addApiParams("offset", String.valueOf(offset));
        apiGet.addApiParams("limit", String.valueOf(10));
        apiGet.addApiParams("keyword", keyWord);
        apiGet.addApiParams("cat", category);
        apiGet.addApiParams("use_page", String.valueOf(1));
        HttpEntity getData = apiGet.getData();
        return getData;
    }

    /**
     * Takes no arguments. The category query always uses the same fixed pid.
     */
    private static HttpEntity getAccountCategory() {
        String url = "http://ask.service.example/_api/api.php";
        HttpApiGet apiGet = new HttpApiGet(url);
        apiGet.addApiParams("schema", "m_get_question_category");
        apiGet.addApiParams("pid", "52");
        HttpEntity getData = apiGet.getData();
        return getData;
    }

    /**
     * Runs accountLogin and parses the reply. IllegalStateException, IOException and JSONException
     * are printed and give null, so null covers network, parse and empty-body failures alike.
     * Other runtime exceptions, such as a NullPointerException from a null argument, still
     * propagate.
     */
    public static JSONObject getAccountLoginResponse(String userName, String userPwd) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.accountLogin(userName, userPwd);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            // A parsed object is returned at once. Every other path falls through to null.
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as getAccountLoginResponse. mDate must have three elements, or the builder
     * throws an exception that is not caught here.
     */
    public static JSONObject getAccountRegisterResponse(String userName, String userPwd, String userMail,
            int userRole, int[] mDate) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.accountRegister(userName, userPwd, userMail, userRole, mDate);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no token is cached, because accountSubmit then gives a null entity.
     */
    public static JSONObject getAccountSubmitResponse(String question, String content, String category) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.accountSubmit(question, content, category);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Category-only search through the same parse-or-null pattern.
     */
    public static JSONObject getAccountExpertsQuestionResponse(int offset, String category) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.getAccountExpertsQuestion(offset, category);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result depends on the user name cached in AccountCache at call time.
     */
    public static JSONObject getAccountMyQuestionResponse(int offset) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.getAccountMyQuestion(offset);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The request URL differs depending on whether a token is cached.
     */
    public static JSONObject updateAccountQuestionResponse(int qId) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.updateAccountQuestion(qId);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns up to 50 rows of detail for qId, starting at offset.
     */
    public static JSONObject getAccountAnswerResponse(int offset, int qId) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.getAccountAnswer(offset, qId);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no token is cached or the reply cannot be parsed.
     */
    public static JSONObject getAskAgainResponse(int qId, String content) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.askAgainQuestion(qId, content);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keyword search. An empty keyword gives the same request as
     * getAccountExpertsQuestionResponse.
     */
    public static JSONObject doSearchResponse(String keyword, String category, int offset) {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.doSearch(keyword, category, offset);
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the category list with no arguments, using the same null-on-failure handling.
     */
    public static JSONObject getCategoryResponse() {
        JSONObject jsonData = null;
        try {
            HttpEntity postData = HttpRequestUtils.getAccountCategory();
            jsonData = HttpRequestUtils.transferEntityToJson(postData);
            if (jsonData != null) return jsonData;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
