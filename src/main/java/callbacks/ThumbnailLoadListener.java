/*
 * Adds each downloaded thumbnail to the activity's bitmap list and adapter, then fetches the next
 * one until selectedIndex reaches the listing's item count.
 */
package callbacks;

import android.graphics.BitmapFactory;

import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;

/**
 * One thumbnail arrived: it joins the grid and the next one is fetched.
 */
public class ThumbnailLoadListener implements OnSuccessListener<byte[]> {
    public final ImageThemesActivity activity;
    public final ListResult listing;

    public ThumbnailLoadListener(ImageThemesActivity activity, ListResult listing) {
        this.activity = activity;
        this.listing = listing;
    }

    @Override
    public void onSuccess(byte[] bytes) {
        activity.themeBitmaps.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        activity.adapter.notifyItemInserted(activity.themeBitmaps.size() - 1);
        activity.selectedIndex++;
        // With three listed items, the arrivals raise the index to 1, 2 and 3, and the third stops
        // the chain because 3 is not below 3.
        if (activity.selectedIndex < listing.getItems().size()) {
            ImageThemesActivity.loadThumbnails(activity, listing);
        }
    }
}
