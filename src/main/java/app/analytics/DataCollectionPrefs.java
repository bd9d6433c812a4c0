/*
 * Works out whether data collection is on for one SDK name and keeps the answer in a public field.
 * The constructor opens a private preferences file named after that SDK, then looks up one flag. A
 * value stored in that file wins over a boolean in the app manifest meta-data, and if neither
 * exists the answer is true. On API 24 and above the file lives in device-protected storage, so it
 * can be read before the user unlocks the device.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import dataconfig.DataCollectionConfig;

public class DataCollectionPrefs {

    public final DataCollectionConfig config;
    public final Context context;
    public final SharedPreferences prefs;
    public boolean dataCollectionEnabled;

    public DataCollectionPrefs(
            Context context, String sdkName, DataCollectionConfig config) {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 24 and above the caller's context is replaced by its device-protected storage
        // context, and both the preferences and the package lookups below use that replacement.
        if (sdkInt >= 24) {
            if (sdkInt >= 24) {
                context = context.createDeviceProtectedStorageContext();
            } else {
                context = null;
            }
        }
        this.context = context;
        // The file name is a fixed prefix plus sdkName, so each SDK name reads and writes its own
        // separate preferences file.
        this.prefs =
                context.getSharedPreferences(
                        "com.google.firebase.common.prefs:" + sdkName,
                        Context.MODE_PRIVATE);
        this.config = config;
        // This has to run last, because the lookup reads prefs and context, which must already be
        // assigned.
        this.dataCollectionEnabled = isEnabled();
    }

    private boolean isEnabled() {
        return getBoolean(
                "firebase_data_collection_default_enabled",
                config,
                /* defaultValue= */ true);
    }

    /**
     * Returns the first source that has the key: the stored preference, then the manifest
     * meta-data, then b.
     */
    private boolean getBoolean(String firebaseFlag, DataCollectionConfig config, boolean b) {
        if (prefs.contains(firebaseFlag)) {
            // The default passed here is never used, because the contains check above has already
            // confirmed the key exists.
            return prefs.getBoolean(firebaseFlag, true);
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    // Get AndroidManifest data collection flag
                    Bundle metaData = ai.metaData;
                    if (metaData != null && metaData.containsKey(firebaseFlag)) {
                        return ai.metaData.getBoolean(firebaseFlag);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Reached when neither source holds the flag, including when the package lookup throws
        // NameNotFoundException and the exception is swallowed.
        return b;
    }
}
