/*
 * Turns a failed listing of theme previews into the activity's network error state: the message
 * view gets the error string, and the icon view is shown with an error drawable.
 */
package callbacks;

import android.content.Context;
import android.view.View;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * The previews could not be listed: the screen shows the network error.
 */
public class ThemeFailureListener implements OnFailureListener {
    public final ImageThemesActivity activity;
    public final Context context;

    public ThemeFailureListener(ImageThemesActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onFailure(Exception e) {
        activity.noInternetMessageView.setText(context.getString(R.string.image_themes_network_error));
        // ThemeLoadListener hides this icon and clears its background once a listing succeeds.
        activity.noInternetIconView.setVisibility(View.VISIBLE);
        activity.noInternetIconView.setBackground(context.getDrawable(R.drawable.ic_error));
    }
}
