package com.pax.vas.stackly.exception.data;

import com.pax.vas.stackly.exception.reporter.ReportField;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * One crash report: a text value per ReportField. CUSTOM_DATA holds a JSON object as text.
 */
public class CrashReportData extends EnumMap<ReportField, String> {

    /**
     * EnumMap iterates in ReportField declaration order, and the keys are the constant names, so
     * renaming a constant changes the JSON key.
     */
    public CrashReportData() {
        super(ReportField.class);
    }

    public String getValue(ReportField field) {
        return get(field);
    }

    /**
     * Every field as a string, CUSTOM_DATA as a nested object.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<ReportField, String> entry : entrySet()) {
            // CUSTOM_DATA must be JSON object text; anything else throws JSONException and fails
            // the whole conversion.
            if (entry.getKey() == ReportField.CUSTOM_DATA && entry.getValue() != null) {
                json.put(entry.getKey().name(), new JSONObject(entry.getValue()));
            } else {
                // org.json's put removes the key on a null value, so fields holding null are
                // absent from the JSON.
                json.put(entry.getKey().name(), entry.getValue());
            }
        }
        return json;
    }
}
