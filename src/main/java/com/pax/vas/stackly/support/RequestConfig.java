package com.pax.vas.stackly.support;

import java.util.Map;

/**
 * Method, timeouts (ms) and headers of one HttpUtil request.
 */
public class RequestConfig {
    /**
     * Both timeouts are in milliseconds; 0 means wait without limit, as HttpURLConnection treats
     * it.
     */
    public int connectTimeout;
    public int readTimeout;
    public String requestBody;
    public String requestTag;
    public String method;
    public Map<String, String> headers;
}
