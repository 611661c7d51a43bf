/*
 * Turns one stored report file back into CrashReportData. read loads the whole file into a byte
 * array sized from the file's length, parses it as a JSON object and maps each key to the
 * ReportField constant with the same name.
 */
package lib.shared.core.base.report.file;

import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ReportField;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Reads a report file, the JSON object the crash reporter writes, back into CrashReportData.
 */
public class CrashReportReader {

    public CrashReportData read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int read;
            // Loops because one read may return fewer bytes than asked for. It stops at end of
            // stream if the file turns out shorter than its length.
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
        } finally {
            in.close();
        }
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            CrashReportData data = new CrashReportData();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // For example, {"COUNT":1} becomes COUNT="1", and a JSON null becomes a null
                // value. A key with no matching ReportField makes valueOf throw
                // IllegalArgumentException.
                data.put(ReportField.valueOf(key), json.isNull(key) ? null : json.get(key).toString());
            }
            return data;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Not a crash report: " + file, e);
        }
    }
}
