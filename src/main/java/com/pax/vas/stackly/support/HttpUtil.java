/*
 * Sends one multipart/form-data request over HttpURLConnection and returns its status, body and
 * one profile-version header as a Response. postMultipart applies the RequestConfig and writes
 * every text field, then every file, as a separate part. It closes the body with the terminating
 * boundary and only then reads the reply. copy moves the bytes for both the file parts and the
 * response body, and isSuccessCode lets callers judge the returned code.
 */
package com.pax.vas.stackly.support;

import com.pax.vas.stackly.bean.Response;

import app.config2.GarvoroConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * multipart/form-data requests over HttpURLConnection.
 */
public final class HttpUtil {

    /**
     * Separates every part of the body. The request's Content-Type header must name this same
     * boundary, and postMultipart sets only the headers it finds in the config.
     */
    public static final String BOUNDARY = "----GarvoroFormBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart syntax needs CRLF line ends.
     */
    private static final String LINE_END = "\r\n";

    private HttpUtil() {}

    /**
     * True only for 200 to 299: 204 gives true, while 199 and 300 give false.
     */
    public static boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }

    /**
     * Sends the text fields, then the files, as one multipart body with the config's method,
     * timeouts and headers.
     */
    public static Response postMultipart(String url, Map<String, String> dataMap, Map<String, File> fileMap,
                                         RequestConfig config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A zero timeout means waiting without limit under HttpURLConnection rules.
            connection.setRequestMethod(config.method);
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            // Allows a request body to be written; without it getOutputStream below fails.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Null headers are allowed and add nothing.
            if (config.headers != null) {
                for (Map.Entry<String, String> header : config.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Each text field becomes one part: the boundary line, a Content-Disposition naming
            // the field, a text/plain header, a blank line, the value and CRLF. For example, a=b
            // yields name="a", then an empty line, then b. A null map sends no text parts.
            if (dataMap != null) {
                for (Map.Entry<String, String> field : dataMap.entrySet()) {
                    out.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + field.getValue() + LINE_END).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (fileMap != null) {
                // The map key becomes the form field name and the file's own name becomes the
                // filename. The raw bytes follow the blank line.
                for (Map.Entry<String, File> file : fileMap.entrySet()) {
                    out.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                            + file.getValue().getName() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
                    // The file stream is closed in finally, so a read error part-way still
                    // releases it before the IOException leaves postMultipart.
                    InputStream in = new FileInputStream(file.getValue());
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    // Ends the file part before the next boundary line.
                    out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The closing delimiter is the boundary followed by --. It is written even when both
            // maps are null.
            out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The body must be complete before getResponseCode, which waits for the server's
            // status.
            out.close();

            int code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, which can be null,
            // hence the null check.
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (body != null) {
                copy(body, bytes);
                body.close();
            }
            // When the server omits the profile-version header, null is passed on.
            return new Response(code, bytes.toString("UTF-8"), connection.getHeaderField(GarvoroConfig.EXCEPTION_PROFILE_VERSION_HEADER));
        } finally {
            // Runs on every path, including an IOException while writing or reading.
            connection.disconnect();
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both.
     */
    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
