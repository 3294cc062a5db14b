// Stand-in for the xUtils 2 HTTP client: a blocking form-encoded GET/POST over HttpURLConnection
// (so the JVM's http.proxyHost/http.proxyPort apply).
package com.lidroid.xutils;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT = 15000;

    /**
     * Sends the request and waits for the answer. POST sends the params as the body, GET appends
     * them to the url. A status of 300 or more throws an IOException.
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        String form = params == null ? "" : params.toFormString();
        if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            byte[] body = form.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        int code = conn.getResponseCode();
        if (code >= 300) {
            InputStream err = conn.getErrorStream();
            if (err != null) {
                err.close();
            }
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return new ResponseStream(conn.getInputStream());
    }
}
