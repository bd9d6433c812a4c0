/*
 * Builds a context whose configuration uses the language stored in app_language, for screens to
 * wrap their base context with.
 */
package common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class LocaleWrapper {

    /**
     * A context whose resources follow app_language ("en" or "si"). Before API 24 the given
     * context's own resources are switched too.
     */
    public static Context wrap(Context context) {
        // Whatever string is stored is used as the language code unchanged; "en" is the default
        // when nothing is stored.
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("app_language", "en");
        Resources resources = context.getResources();
        // Works on a copy so the configuration held by the resources isn't edited in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(language));
        if (Build.VERSION.SDK_INT < 24) {
            // On older versions the given context's resources are updated directly, which affects
            // everything that shares them.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context.createConfigurationContext(configuration);
    }
}
