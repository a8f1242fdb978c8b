package com.ralnetra.haoyun.haowen.httputil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * Collects parameters and sends them as a UTF-8 form in a POST. The connection honours the JVM's
 * http.proxyHost/http.proxyPort settings.
 */
public class HttpApiPost {
    private String mUrl;
    private List<String[]> mParams = new ArrayList<String[]>();

    public HttpApiPost(String url) {
        mUrl = url;
    }

    public void addApiParams(String name, String value) {
        mParams.add(new String[] { name, value });
    }

    /**
     * Returns the response body, or null when the request fails or the server answers with an
     * error status.
     */
    public HttpEntity postData() {
        try {
            // Same encoding as the GET query string, but sent as the request body.
            byte[] form = HttpApiGet.encodeParams(mParams).getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput must be called before getOutputStream; it lets a body be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form);
            // Closing flushes the whole form before readResponse asks for the status.
            out.close();
            return HttpApiGet.readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
