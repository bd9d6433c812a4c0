/*
 * Handles a failed theme image download by showing a long toast from a string resource, then
 * re-enabling taps on the activity through its shared clickEnabled flag.
 */
package callbacks;

import android.content.Context;
import android.widget.Toast;

import app.util.RuntimeUtils;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * The theme image could not be downloaded: the user is told, and taps work again.
 */
public class ThemeDownloadFailureListener implements OnFailureListener {
    public final ImageThemesActivity activity;
    public final Context context;

    public ThemeDownloadFailureListener(ImageThemesActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onFailure(Exception e) {
        RuntimeUtils.showToastFromResource(context, R.string.theme_download_failed, Toast.LENGTH_LONG);
        // Set after the toast, so the user can pick a theme again once told of the failure.
        activity.clickEnabled = true;
    }
}
