package app.db.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    // 将 Long 转换为 Date
    @TypeConverter
    public static Date toDate(Long value) {
        // Null passes through in both directions, so a nullable column stays null and becomes
        // neither epoch zero nor a Date.
        return value == null ? null : new Date(value);
    }

    // 将 Date 转换为 Long
    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
