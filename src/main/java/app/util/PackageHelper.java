package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;

/**
 * Holds one Context and forwards PackageManager queries to it. NameNotFoundException passes to the
 * caller.
 */
public class PackageHelper {

    public final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * Query the ApplicationInfo for a given package name using the {@link PackageManager}.
     */
    public ApplicationInfo queryApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Query the PackageInfo for a given package name using the {@link PackageManager}.
     */
    public PackageInfo queryPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Queries the caller's isInstantApp status.
     *
     * <p>Returns false, if the name of the caller cannot be retrieved.
     */
    public boolean isCallerInstantApp() {
        // Outside a Binder transaction the calling uid is this process's own uid, so the cached
        // self-check answers.
        if (Binder.getCallingUid() == Process.myUid()) {
            return RuntimeUtils.isInstantApp(this.context);
        }
        // Checking another package needs PackageManager.isInstantApp(String), which exists only
        // from Oreo. Older releases always report false.
        if (PlatformVersion.isAtLeastO()) {
            String packagesForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (packagesForUid != null) {
                return this.context.getPackageManager().isInstantApp(packagesForUid);
            }
            return false;
        }
        return false;
    }
}
