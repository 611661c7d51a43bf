/*
 * Uploads crash reports as one signed multipart HTTP request. send first lets the listener drop
 * reports. It turns each remaining report into JSON objects, through the PackReportData hook when
 * one is set and getReportContent otherwise. It attaches native or operation log files by name and
 * posts everything as a single clientCrashReport field plus file parts. A non-success response or
 * any exception goes to onSendError and skips the cleanup step. A success clears the sent reports
 * through a default listener, then notifies the configured one, and may start ProfileService when
 * the response reports a newer profile version.
 */
package com.pax.vas.stackly.sender;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.vas.stackly.bean.Response;
import com.pax.vas.stackly.common.bean.StackType;
import com.pax.vas.garvoro.exception.bean.ExceptionProfile;
import com.pax.vas.garvoro.profile.service.ProfileService;
import com.pax.vas.garvoro.reporter.Garvoro;
import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.exception.ReportSenderException;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.sender.ReportSender;
import com.pax.vas.stackly.exception.sender.listener.DefaultReportSenderListener;
import com.pax.vas.stackly.support.FileUtil;
import com.pax.vas.stackly.support.HttpUtil;
import app.net.multipart.PrefsHelper;
import com.pax.vas.stackly.support.RequestConfig;
import app.net.multipart.HmacSigner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.config.Logger;
import app.config2.GarvoroConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for sending information about crash to predefined URL.
 */
public class HttpReportSender implements ReportSender {

    public static final String TAG = "HttpReportSender";
    /**
     * Key under which each report object lists its attached file names; the same names key the
     * file map posted as multipart parts.
     */
    public static final String FILE_NAMES = "FILE_NAMES";

    /** Body format and method GarvoroBootstrap configures; the body always goes out as multipart. */
    public enum Type { JSON, FORM }

    public enum Method { POST, PUT }

    /**
     * Supplies the fallback form URL, timeouts, HTTP method, extra headers and the access key used
     * for signing.
     */
    public final Configuration config;

    /**
     * When non-null, replaces getReportContent for turning each report into JSON text.
     */
    public final PackReportData mCustomPackData;

    /**
     * Overrides config.formUri() when set; null means the configuration's URL is used.
     */
    @Nullable
    public final Uri mFormUri;

    /**
     * Never null after construction: the constructor substitutes a DefaultReportSenderListener, so
     * send calls it without checks.
     */
    public final ReportSenderListener<CrashReportData> mSenderListener;

    /**
     * Takes the listener and the pack data that were set on Garvoro.
     */
    public HttpReportSender(@NonNull Configuration config) {
        this(config, Garvoro.INSTANCE.getReportSenderListener(), Garvoro.INSTANCE.getCustomPackData());
    }

    public HttpReportSender(@NonNull Configuration config, @Nullable ReportSenderListener<CrashReportData> reportSenderListener, PackReportData customPackData) {
        this(config, null, reportSenderListener, customPackData);
    }

    public HttpReportSender(@NonNull Configuration config, @Nullable String formUri, @Nullable ReportSenderListener<CrashReportData> reportSenderListener, PackReportData customPackData) {
        this.config = config;
        mFormUri = (formUri == null) ? null : Uri.parse(formUri);
        if (reportSenderListener == null) {
            this.mSenderListener = new DefaultReportSenderListener();
        } else {
            this.mSenderListener = reportSenderListener;
        }
        this.mCustomPackData = customPackData;
        Log.d(TAG, "HttpReportSender Create!!");
    }

    /**
     * Accepts either a JSON array or a single object. Text starting with '[' is parsed as an
     * array, an empty string gives an empty array, and anything else is parsed as one object and
     * wrapped, so {"a":1} becomes [{"a":1}]. Array elements that are not objects make
     * appendFileAndType throw, which send passes to onSendError.
     */
    private JsonArray reportStringToJsonArray(String requestBody) {
        JsonArray requestBodyArray = new JsonArray();
        if (requestBody.startsWith("[")) {
            requestBodyArray = JsonParser.parseString(requestBody).getAsJsonArray();
        } else if (!requestBody.isEmpty()) {
            requestBodyArray.add(JsonParser.parseString(requestBody).getAsJsonObject());
        }
        return requestBodyArray;
    }

    /**
     * Decorates every object of one report's array in place with file names, OS type and
     * stringified custom data, collecting the files into the shared map.
     */
    private void appendFileAndType(JsonArray reportArray, Map<String, File> fileMap, Context context, CrashReportData reportData) throws ReportSenderException {
        for (int i = 0; i < reportArray.size(); i++) {
            JsonObject jsonObject = reportArray.get(i).getAsJsonObject();

            appendFileMap(jsonObject, fileMap, context, reportData);
            reportArray.set(i, jsonObject);
        }
    }

    /**
     * Native reports attach the file named in nativewatch.txt without a size check; operation
     * reports attach their LOG_FILE with a size check; other stack types get no file.
     */
    private void appendFileMap(JsonObject jsonObject, Map<String, File> fileMap, Context context, CrashReportData reportData) throws ReportSenderException {
        String stackType = reportData.getValue(ReportField.STACK_TYPE);
        if (stackType.equals(StackType.NATIVE.name())) {
            String path = getNativeLogPath(context);
            packageLogFileArray(jsonObject, fileMap, path, false);
        } else if (stackType.equals(StackType.OPERATION.name())
                && reportData.containsKey(ReportField.LOG_FILE)) {
            String logPath = reportData.getValue(ReportField.LOG_FILE);
            packageLogFileArray(jsonObject, fileMap, logPath, true);
        }
        jsonObject.addProperty("OS_TYPE", "android");
        // Replaces CUSTOM_DATA with its JSON text, so an object {"k":1} goes out as a string
        // holding {"k":1}; when the key is absent the value becomes the string "null".
        jsonObject.addProperty(ReportField.CUSTOM_DATA.name(),
                "" + jsonObject.get(ReportField.CUSTOM_DATA.name()));
    }

    // The native log path is the second line of nativewatch.txt
    private String getNativeLogPath(Context context) {
        // Returns null when the file cannot be opened or has fewer than two lines, and
        // packageLogFileArray then attaches nothing.
        String nativePath = "/data/data/" + context.getPackageName() + "/files/nativewatch.txt";
        String line = null;
        BufferedReader read = null;
        try {
            read = new BufferedReader(new FileReader(nativePath));
            for (int i = 0; i < 2; i++) {
                line = read.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Attaches at most one file and sets FILE_NAMES to a one-element array, replacing any earlier
     * value; a null or empty path or a missing file leaves the object untouched. Files share the
     * map by name, so two reports naming the same file send a single part.
     */
    private void packageLogFileArray(JsonObject jsonObject, Map<String, File> fileMap, String path, boolean checkSize) throws ReportSenderException {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            JsonArray fileNameArray = new JsonArray();

            if (checkSize) {
                long logSize = FileUtil.getFileSize(path);
                // An oversized log throws out of send's try block, so the whole batch fails and
                // goes to onSendError, not just this report; a size of -1 skips the file instead.
                if (logSize > GarvoroConfig.MAX_FILE_SIZE_BYTES) {
                    throw new ReportSenderException("Log file larger than 10M");
                } else if (logSize == -1) {
                    return;
                }
            }

            fileMap.put(file.getName(), file);
            fileNameArray.add(file.getName());
            jsonObject.add(FILE_NAMES, fileNameArray);
        }
    }

    /**
     * Sends every report the listener does not bypass in one multipart request.
     */
    @Override
    public void send(@NonNull Context context, @NonNull List<CrashReportData> reports) {
        Log.d(TAG, "send report start!");
        List<CrashReportData> toSend = new ArrayList<>();
        // If the listener throws, the error is reported but the report is not bypassed, so
        // sending still goes ahead.
        try {
            mSenderListener.onSendStart();
        } catch (Exception e) {
            mSenderListener.onSendError(e);
        }
        for (CrashReportData report : reports) {
            boolean bypass = false;
            try {
                bypass = mSenderListener.bypass(report);
            } catch (Exception e) {
                mSenderListener.onSendError(e);
            }
            if (!bypass) toSend.add(report);
        }

        // Returns before any network call and without calling onSendCompleted.
        if (toSend.isEmpty()) {
            Logger.logger.debug(Logger.TAG, ">>> Bypass crash report triggered... Ignore sending crash report this time.");
            return;
        }
        Logger.logger.debug(Logger.TAG, ">>> Sending crash report...");

        try {
            URL url = mFormUri == null ? new URL(config.formUri()) : new URL(mFormUri.toString());
            if (Logger.DEBUG) Logger.logger.debug(Logger.TAG, "Connect to " + url.toString());

            long timestamp = System.currentTimeMillis();
            // The same timestamp value is signed here and sent as the timestamp header below.
            String signature = HmacSigner.signWithNonce(config.getAccessKey(),
                    Garvoro.INSTANCE.getSecret(), timestamp);

            Map<String, String> headers = new HashMap<>(config.getHttpHeaders());
            headers.put("signature", signature);
            headers.put("timestamp", String.valueOf(timestamp));

            // Shared across all reports so every attached file goes in the same request, keyed by
            // file name.
            HashMap<String, File> fileMap = new HashMap<>();
            JsonArray sentReportArray = new JsonArray();
            for (CrashReportData report : toSend) {
                String requestBody = mCustomPackData != null ? mCustomPackData.getReportContent(report) : getReportContent(report);
                JsonArray reportArray = reportStringToJsonArray(requestBody);
                appendFileAndType(reportArray, fileMap, context, report);
                // One report may expand to several JSON objects; all are flattened into a single
                // array.
                sentReportArray.addAll(reportArray);
            }

            HashMap<String, String> dataMap = new HashMap<>();
            // All reports travel as one form field holding the array text, for example
            // [{...},{...}] for two reports.
            dataMap.put("clientCrashReport", sentReportArray.toString());

            RequestConfig requestBean = new RequestConfig();
            requestBean.connectTimeout = config.connectionTimeout();
            requestBean.readTimeout = config.socketTimeout();
            requestBean.requestBody = "";
            requestBean.requestTag = "";
            requestBean.method = config.httpMethod().name();

            Map<String, String> headerPropertyMap = new HashMap<>();
            headerPropertyMap.put("Accept", "*/*");
            headerPropertyMap.put("Connection", "keep-alive");
            headerPropertyMap.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            headerPropertyMap.put("Charset", "UTF-8");
            headerPropertyMap.put("Content-Type", "multipart/form-data; boundary=" + HttpUtil.BOUNDARY);

            // Applied after the fixed defaults, so configured headers, signature and timestamp win
            // over same-named defaults such as Content-Type.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerPropertyMap.put(entry.getKey(), entry.getValue());
            }
            requestBean.headers = headerPropertyMap;


            Response response = HttpUtil.postMultipart(url.toString(), dataMap, fileMap, requestBean);
            Log.d(TAG, response.toString());
            Log.d(TAG, "after send");


            // A non-success code counts as failure: the listener gets an HttpException and the
            // completion step below is skipped, so the reports are not cleared.
            if (!HttpUtil.isSuccessCode(response.getResponseCode())) {
                mSenderListener.onSendError(new HttpException(response));
                return;
            }
            // A header version above 1 triggers a profile refresh when the stored ExceptionProfile
            // is missing or older: header 3 with stored version 2 starts ProfileService, header 2
            // with stored 2 does not.
            long headerVersion = response.getHeaderVersion();
            if (headerVersion > 1) {
                ExceptionProfile profile = PrefsHelper.getObject(context, "exception_profile", ExceptionProfile.class, null);
                if (profile == null || profile.getVersion() < headerVersion) {
                    context.startService(ProfileService.newIntent(context));
                }
            }
        } catch (Exception e) {
            // Any failure while building, signing or posting ends here and skips the completion
            // step.
            Log.e(TAG, "Error while sending " + config.reportType() + ", e >> " + e.toString());
            mSenderListener.onSendError(e);
            return;
        }

        // Cleanup uses a fresh DefaultReportSenderListener whatever listener is configured, and
        // runs before that listener's onSendCompleted.
        try {
            // The reports sent went out with this request: clear them and stamp the upload time
            new DefaultReportSenderListener().onSendCompleted(context, toSend);
            mSenderListener.onSendCompleted();
        } catch (Exception e) {
            // If onSendError itself throws, the second error is logged and handed to onSendError
            // once more; a throw there escapes send.
            try {
                mSenderListener.onSendError(e);
            } catch (Exception e1) {
                Log.e(TAG, "Error while sending " + config.reportType() + ", e >> " + e1.toString());
                mSenderListener.onSendError(e1);
            }
        }
    }

    /**
     * Turns the report into JSON. An ANR report gets a random HASH; every other HASH, and COUNT,
     * DEVICE_MODEL and OS_VERSION, go out as stored.
     */
    public String getReportContent(CrashReportData report) throws ReportSenderException {
        try {
            JSONObject json = report.toJSON();
            // STACK_TRACE is written again from getValue, overwriting whatever toJSON produced
            // under that key.
            json.put(ReportField.STACK_TRACE.name(),
                    report.getValue(ReportField.STACK_TRACE));
            String stackType = report.getValue(ReportField.STACK_TYPE);
            String hash;
            // The ANR hash is an MD5 of a random UUID, so it differs on every call: 16 digest
            // bytes give 32 hex characters and substring(24) keeps the last 8.
            if (stackType.equals(StackType.ANR.name())) {
                String id = UUID.randomUUID().toString();
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(id.getBytes());
                byte[] digest = md.digest();
                hash = bytesToHexString(digest).substring(24);
                json.put("HASH", hash);
                Logger.logger.debug(TAG, "native hash:" + hash);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new ReportSenderException("Get report fields from report[CrashReportData] error.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new ReportSenderException("Get Native crash hash error", e);
        }
    }

    /**
     * Masking with 0xFF reads each byte as 0 to 255 and single digits are zero-padded, so bytes
     * 0x0A and 0xFF give "0aff"; the result is always twice the array length.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
