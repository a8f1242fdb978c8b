package com.ralnetra.haoyun.haowen.httputil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Collects parameters and sends them as the query string of a GET. The connection honours the
 * JVM's http.proxyHost/http.proxyPort settings.
 */
public class HttpApiGet {
    private String mUrl;
    /**
     * Kept in insertion order; a name added twice is sent twice.
     */
    private List<String[]> mParams = new ArrayList<String[]>();

    public HttpApiGet(String url) {
        mUrl = url;
    }

    public void addApiParams(String name, String value) {
        mParams.add(new String[] { name, value });
    }

    /**
     * Returns the response body, or null when the request fails or the server answers with an
     * error status.
     */
    public HttpEntity getData() {
        try {
            String query = encodeParams(mParams);
            // With no parameters the URL is used as given, with no trailing '?'.
            URL url = new URL(query.length() == 0 ? mUrl : mUrl + "?" + query);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // readResponse disconnects the connection on every path.
            return readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * name=value pairs joined with "&", each UTF-8 URL-encoded; a null value is sent empty.
     */
    static String encodeParams(List<String[]> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (String[] param : params) {
            // '&' goes before every pair except the first. For example, a=1 and b="x y" give
            // "a=1&b=x+y".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
            builder.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }
        return builder.toString();
    }

    static HttpEntity readResponse(HttpURLConnection connection) throws IOException {
        try {
            // getResponseCode sends the request. Any status other than 200, even another 2xx,
            // gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is read into memory in 4 KB chunks, so the entity stays readable
            // after the connection is closed.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return new ByteArrayEntity(out.toByteArray());
        } finally {
            // Runs on every path, including after an error status or a failed read.
            connection.disconnect();
        }
    }
}
