/*
 * Room type converters that store a String-to-String map as a JSON text column and read it back
 * with Gson.
 */
package app.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class StringMapConverter {

    @TypeConverter
    public static Map<String, String> parseMap(String value) {
        if (value == null) {
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return gson.fromJson(value, type);
    }

    @TypeConverter
    public static String serializeMap(Map<String, String> map) {
        if (map == null) {
            // A null map is stored as an empty string rather than as a null column value.
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(map);
    }


}
