/*
 * Reads and writes typed values in the SDK's shared preferences. putObject and the getObject
 * overloads store values as Gson JSON strings, while the long, string and boolean pairs use the
 * native preference types. Every write goes through EditorUtils.applyEditor.
 */
package app.net.multipart;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pax.vas.garvoro.reporter.Garvoro;

import app.preferences.EditorUtils;

import java.util.HashMap;

/**
 * Every value lives in one SharedPreferences file, the one Garvoro.setSpFileName names
 * (GarvoroConfig's report file name), so a value written before init is read after it. Objects are
 * stored as Gson JSON.
 */
public final class PrefsHelper {

    /**
     * One Gson instance is shared by all calls.
     */
    private static final Gson GSON = new Gson();

    private PrefsHelper() {}

    private static SharedPreferences preferences(Context context) {
        // The file name is looked up on every call, so Garvoro's base config must exist before any
        // method here runs.
        return context.getSharedPreferences(Garvoro.INSTANCE.mBaseConfig.getReportFileName(), Context.MODE_PRIVATE);
    }

    public static void putObject(Context context, String key, Object value) {
        EditorUtils.applyEditor(preferences(context).edit().putString(key, GSON.toJson(value)));
    }

    /**
     * Reads a map stored by putObject, its values of the given class; null when nothing is stored.
     */
    public static <T> HashMap<String, T> getObject(Context context, String key, Class<T> valueClass) {
        String json = preferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        // The parameterized type makes Gson build each value as valueClass; a raw HashMap would
        // turn nested JSON objects into Gson's own map type. Example: a stored {"a":{"x":1}} read
        // with Foo.class gives a HashMap whose value for "a" is a Foo.
        return GSON.fromJson(json, TypeToken.getParameterized(HashMap.class, String.class, valueClass).getType());
    }

    public static <T> T getObject(Context context, String key, Class<T> valueClass, T defaultValue) {
        String json = preferences(context).getString(key, null);
        // The default is returned only when the key is absent; any stored string is parsed as
        // valueClass.
        return json == null ? defaultValue : GSON.fromJson(json, valueClass);
    }

    public static void putLong(Context context, String key, long value) {
        EditorUtils.applyEditor(preferences(context).edit().putLong(key, value));
    }

    public static long getLong(Context context, String key, long defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return preferences(context).getLong(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        EditorUtils.applyEditor(preferences(context).edit().putString(key, value));
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        EditorUtils.applyEditor(preferences(context).edit().putBoolean(key, value));
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }
}
