package com.pax.vas.stackly.sender;

import com.pax.vas.stackly.bean.Response;

/**
 * A crash report upload answered with a status that is not 2xx.
 */
public class HttpException extends Exception {

    public HttpException(Response response) {
        // The message carries the status code and the server's body text.
        super("HTTP " + response.getResponseCode() + ": " + response.getBody());
    }
}
