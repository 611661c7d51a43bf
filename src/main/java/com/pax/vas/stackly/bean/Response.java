/*
 * Immutable holder of one HTTP exchange; the version header is kept as raw text and parsed on each
 * getHeaderVersion call.
 */
package com.pax.vas.stackly.bean;

/**
 * Status, body and exception-profile version header of one HttpUtil response.
 */
public class Response {

    private final int responseCode;
    private final String body;
    private final String headerVersion;

    public Response(int responseCode, String body, String headerVersion) {
        this.responseCode = responseCode;
        this.body = body;
        this.headerVersion = headerVersion;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getBody() {
        return body;
    }

    /**
     * The X-ExceptionProfile-Version header, 0 when absent or not a number.
     */
    public long getHeaderVersion() {
        try {
            // Whitespace is trimmed first, so " 12 " gives 12, while "1.5" or "v2" throws and
            // falls back to 0.
            return headerVersion == null ? 0 : Long.parseLong(headerVersion.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "Response{responseCode=" + responseCode + ", body='" + body + "', headerVersion=" + headerVersion + '}';
    }
}
