/*
 * Lazily creates one process-wide PackageHelper on first request and returns that same instance to
 * every later caller, locking on the static provider so two threads cannot both build it.
 */
package app.util;

import android.content.Context;

public class PackageHelperProvider {

    public static PackageHelperProvider instance = new PackageHelperProvider();
    public PackageHelper helper = null;

    public static PackageHelper getPackageHelper(Context context) {
        synchronized (instance) {
            if (instance.helper == null) {
                Context appContext =
                        context.getApplicationContext() != null
                                ? context.getApplicationContext()
                                : context;
                instance.helper =
                        new PackageHelper(appContext);
            }
            return instance.helper;
        }
    }
}
