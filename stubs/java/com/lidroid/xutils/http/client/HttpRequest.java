// Stand-in for the xUtils 2 HTTP client: the request methods HttpUtils.sendSync accepts.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
