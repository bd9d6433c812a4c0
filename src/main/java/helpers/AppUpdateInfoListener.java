/*
 * OnSuccessListener for the Play update check: when an update is available and FLEXIBLE updates
 * are allowed, it starts that flow through updateHost's appUpdateManager. Any other answer does
 * nothing.
 */
package helpers;

import android.content.IntentSender;

import com.dream.inputmethod.sinhala.home.HomeActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * The store's answer about updates: when one is available, its update flow starts.
 */
public class AppUpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    /**
     * The update flow's result comes back to activity's onActivityResult with this request code.
     */
    public static final int UPDATE_REQUEST_CODE = 7;

    public final HomeActivity activity;
    /**
     * updateHost supplies the update manager, and activity is the one that launches the flow; the
     * same HomeActivity may be passed as both.
     */
    public final HomeActivity updateHost;

    public AppUpdateInfoListener(HomeActivity activity, HomeActivity updateHost) {
        this.activity = activity;
        this.updateHost = updateHost;
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        // Updates that only allow the IMMEDIATE type are ignored.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                updateHost.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE,
                        activity, UPDATE_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                // A failure to launch is only logged; nothing is retried.
                e.printStackTrace();
            }
        }
    }
}
