/*
 * Resolves the SharedPreferences to use from a context and a configuration: a named file opened
 * with the configured mode when a name is given, otherwise the app's default preferences.
 */
package app.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;

public class PreferencesProvider {

    private final Context context;
    private final Configuration configuration;

    public PreferencesProvider(@NonNull final Context context, @NonNull final Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /**
     * Lint's WrongConstant check is suppressed because the mode passed to getSharedPreferences
     * comes from configuration rather than from a Context constant.
     */
    @SuppressLint("WrongConstant")
    @NonNull
    public SharedPreferences getSharedPreferences() {
        if (this.context == null) {
            throw new IllegalStateException("Cannot call Garvoro.getGarvoroSharedPreferences() before Garvoro.init().");
        } else if (!"".equals(configuration.getPreferencesName())){
            return context.getSharedPreferences(configuration.getPreferencesName(), configuration.getPreferencesMode());
        } else
            return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
