/*
 * Handles a successful listing of a category's previews by clearing the error state set by
 * ThemeFailureListener and resetting the thumbnail counter. If any items were listed, it starts
 * the thumbnail chain that ThumbnailLoadListener continues.
 */
package callbacks;

import android.view.View;

import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;

/**
 * The category's previews are listed: their thumbnails start loading, first to last.
 */
public class ThemeLoadListener implements OnSuccessListener<ListResult> {
    public final ImageThemesActivity activity;

    public ThemeLoadListener(ImageThemesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ListResult result) {
        activity.noInternetMessageView.setText("");
        activity.noInternetIconView.setBackground(null);
        activity.noInternetIconView.setVisibility(View.GONE);
        // Reset before the chain starts, because ThumbnailLoadListener counts up from here.
        activity.selectedIndex = 0;
        // An empty listing starts no load.
        if (!result.getItems().isEmpty()) {
            ImageThemesActivity.loadThumbnails(activity, result);
        }
    }
}
