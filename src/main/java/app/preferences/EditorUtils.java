/*
 * Commits a SharedPreferences editor with apply, which updates memory at once and writes to disk
 * in the background.
 */
package app.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public final class EditorUtils {

    private EditorUtils() {}

    public static void applyEditor(@NonNull final SharedPreferences.Editor editor) {
        editor.apply();
    }
}
