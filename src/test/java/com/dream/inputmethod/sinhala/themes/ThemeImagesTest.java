/*
 * Follows themes from the store screen to the keyboard: animated downloads, image categories, and
 * a custom picture that is picked, cropped, darkened and applied. Activities are built with
 * Robolectric, and each intent a screen starts is read back with shadowOf and handed to the next
 * screen's builder in place of the system. Downloads and listings finish in posted work, so the
 * tests idle the main looper before checking files in the app's private directories, toasts and
 * started intents. tile, preview and apply come from ThemesTest, and keyboardBackground builds a
 * KeyboardHost to see what the keyboard shows after a theme is applied.
 */
package com.dream.inputmethod.sinhala.themes;

import static com.dream.inputmethod.sinhala.themes.ThemesTest.apply;
import static com.dream.inputmethod.sinhala.themes.ThemesTest.preview;
import static com.dream.inputmethod.sinhala.themes.ThemesTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.keyboard.KeyboardHost;
import com.dream.inputmethod.sinhala.themes.image_crop.CropImageActivity;
import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class ThemeImagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Runs all posted work on the main looper, which the download and listing callbacks need
     * before their results can be checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes the active network as seen through ConnectivityManager, so later connectivity checks
     * find none.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * A fresh host reads the current theme preference, so its background view shows the theme
     * applied last.
     */
    private static ImageView keyboardBackground() {
        KeyboardHost host = new KeyboardHost();
        return host.inputView.findViewById(R.id.keyboard_theme_background);
    }

    @Test
    public void anAnimatedThemeIsDownloadedOnceThenPreviewedAndShownByTheKeyboard() {
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        // The first tap on this tile starts a download and announces it with a toast.
        tile(store, 4, 1).performClick();
        assertEquals(store.getString(R.string.theme_downloading), ShadowToast.getTextOfLatestToast());
        idle();
        // The download is saved by file name under the app directory animated_themes; once it is
        // there, the store starts the preview screen.
        File saved = new File(app.getDir("animated_themes", 0), "animated_theme_01.gif");
        assertTrue(saved.exists());
        Intent started = shadowOf(store).getNextStartedActivity();
        PreviewThemeActivity preview = Robolectric.buildActivity(PreviewThemeActivity.class, started).setup().get();
        // The preview shows the saved file as an animated GifDrawable.
        assertTrue(((ImageView) preview.findViewById(R.id.keyboard_theme_imageview)).getDrawable() instanceof GifDrawable);

        // the saved file is used: no second download
        int toasts = ShadowToast.shownToastCount();
        // The toast count is unchanged: the second preview uses the saved file and starts no
        // download.
        preview = preview(store, 4, 1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The static path is the directory of the saved file.
        assertEquals(saved.getParent(), PreviewThemeActivity.animatedThemePath);
        apply(preview);
        // After apply, a new keyboard shows the animated drawable.
        assertTrue(keyboardBackground().getDrawable() instanceof GifDrawable);
    }

    @Test
    public void anAnimatedThemeOfflineOrPastTheSizeLimitIsNotKept() throws Exception {
        // A temporary directory laid out like the remote path is served through the
        // firebase.storage.root property, which the finally block restores so later tests see the
        // old value.
        File root = Files.createTempDirectory("storage").toFile();
        File remote = new File(root, "themes/animated_themes/animated_theme_03.gif");
        assertTrue(remote.getParentFile().mkdirs());
        try (RandomAccessFile file = new RandomAccessFile(remote, "rw")) {
            // One byte over 4 MiB (4 × 1024 × 1024 = 4194304, plus 1); the assertions show this
            // download fails.
            file.setLength(4 * 1024 * 1024 + 1);
        }
        String served = System.getProperty("firebase.storage.root");
        System.setProperty("firebase.storage.root", root.getPath());
        try {
            ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
            tile(store, 4, 3).performClick();
            idle();
            assertEquals(store.getString(R.string.theme_download_failed), ShadowToast.getTextOfLatestToast());
            // The failed download leaves no file behind and starts no preview.
            assertFalse(new File(app.getDir("animated_themes", 0), "animated_theme_03.gif").exists());
            assertNull(shadowOf(store).getNextStartedActivity());

            // taps work again; offline a tap only says so
            offline();
            // With no network, the tap fails at once with the no-internet toast.
            tile(store, 4, 3).performClick();
            assertEquals(store.getString(R.string.theme_download_failed_no_internet), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(store).getNextStartedActivity());
        } finally {
            System.setProperty("firebase.storage.root", served);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageCategoryListsThumbnailsAndATappedImageIsPreviewedAppliedAndMarked() {
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        // This tile opens ImageThemesActivity with category_name set to "Nature".
        tile(store, 3, 1).performClick();
        Intent started = shadowOf(store).getNextStartedActivity();
        assertEquals("Nature", started.getStringExtra("category_name"));
        ImageThemesActivity images = Robolectric.buildActivity(ImageThemesActivity.class, started).setup().get();
        idle();
        // After idling, the listing has loaded three thumbnails.
        assertEquals(3, images.themeBitmaps.size());
        RecyclerView grid = images.findViewById(R.id.image_themes_recycler_view);
        // The tapped image is saved under the app directory image_themes before the preview
        // starts.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        File saved = new File(app.getDir("image_themes", 0), "image_theme_nature_02.jpg");
        assertTrue(saved.exists());
        started = shadowOf(images).getNextStartedActivity();
        PreviewThemeActivity preview = Robolectric.buildActivity(PreviewThemeActivity.class, started).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.keyboard_theme_imageview)).getDrawable());
        apply(preview);
        // Applying stores the category in current_theme_value.
        assertEquals("image_theme_category:nature", preferences.getString("current_theme_value", ""));

        // On resume the grid gives the applied image's mark view a background and leaves the
        // others blank.
        images.onResume();
        idle();
        assertNotNull(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.theme_selected_mark).getBackground());
        assertNull(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.theme_selected_mark).getBackground());
        // The keyboard shows the image as the view's drawable, with no background drawable on the
        // view.
        ImageView background = keyboardBackground();
        assertNotNull(background.getDrawable());
        assertNull(background.getBackground());
    }

    @Test
    public void anUnlistedCategoryOrNoNetworkShowsTheNetworkError() {
        // "Cars" is not in the listing, so after idling the network error message is shown and no
        // thumbnails load.
        Intent cars = new Intent(app, ImageThemesActivity.class).putExtra("category_name", "Cars");
        ImageThemesActivity images = Robolectric.buildActivity(ImageThemesActivity.class, cars).setup().get();
        idle();
        assertEquals(images.getString(R.string.image_themes_network_error), images.noInternetMessageView.getText().toString());
        assertEquals(0, images.themeBitmaps.size());

        // offline the message is there from the start (the listing then only fails)
        offline();
        Intent love = new Intent(app, ImageThemesActivity.class).putExtra("category_name", "Love");
        images = Robolectric.buildActivity(ImageThemesActivity.class, love).setup().get();
        assertEquals(images.getString(R.string.image_themes_network_error), images.noInternetMessageView.getText().toString());
    }

    /** Picks a red 600 x 300 image in the chooser the custom tile opens; returns the crop request. */
    private Intent pickImage(ThemesStoreActivity store) throws Exception {
        // The custom tile started a chooser for a result; a red 600 × 300 PNG is written to the
        // cache and returned as the chooser's data.
        Intent chooser = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Bitmap image = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(store).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Handling the chooser result makes the store start the crop screen for a result; that
        // crop intent is returned.
        return shadowOf(store).getNextStartedActivityForResult().intent;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCustomImageIsCroppedDarkenedPreviewedAndApplied() throws Exception {
        // Storage permission is granted first, since without it the tile asks for the permission
        // instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        tile(store, 5, 0).performClick();
        Intent crop = pickImage(store);
        int outputX = crop.getIntExtra("outputX", 0);
        // The crop asks for a 3:2 output, with outputY two thirds of outputX.
        assertEquals(outputX * 2 / 3, crop.getIntExtra("outputY", 0));
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // the largest 3:2 frame of a 2:1 image, centred
        assertEquals(75f, cropScreen.cropView.area.left, 0.5f);
        cropScreen.findViewById(R.id.crop_done_button).performClick();
        // Done hands the cropped bitmap over through the static sourceBitmap at the requested
        // width.
        assertEquals(outputX, AdjustBrightnessActivity.sourceBitmap.getWidth());
        // The crop's result is fed back to the store, which then starts AdjustBrightnessActivity.
        shadowOf(store).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        Intent adjust = shadowOf(store).getNextStartedActivity();
        AdjustBrightnessActivity brightness = Robolectric.buildActivity(AdjustBrightnessActivity.class, adjust).setup().get();
        ((SeekBar) brightness.findViewById(R.id.brightness_seek_bar)).setProgress(50);
        // Progress 50 shows "50%" and halves the red channel of the preview: 255 × 0.5 ≈ 127,
        // checked within 2.
        assertEquals("50%", ((TextView) brightness.findViewById(R.id.brightness_percent)).getText().toString());
        int darkened = ((BitmapDrawable) ((ImageView) brightness.findViewById(R.id.brightness_preview)).getDrawable()).getBitmap().getPixel(0, 0);
        assertEquals(127, Color.red(darkened), 2);
        // Apply starts the preview screen; applying there stores "custom_theme:" and writes
        // custom_theme.jpeg into the directory stored as custom_image_theme_path.
        brightness.findViewById(R.id.brightness_apply_button).performClick();
        Intent started = shadowOf(brightness).getNextStartedActivity();
        apply(Robolectric.buildActivity(PreviewThemeActivity.class, started).setup().get());
        assertEquals("custom_theme:", preferences.getString("current_theme_value", ""));
        assertTrue(new File(preferences.getString("custom_image_theme_path", ""), "custom_theme.jpeg").exists());
    }

    @Test
    public void aCancelledCropGoesNoFurther() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        tile(store, 5, 0).performClick();
        Intent crop = pickImage(store);
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Cancel finishes the crop screen; feeding its result back to the store starts no new
        // activity.
        cropScreen.findViewById(R.id.crop_cancel_button).performClick();
        assertTrue(cropScreen.isFinishing());
        shadowOf(store).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // the crop screen is still the last one started
        assertEquals(CropImageActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionItIsAskedForThenTheAppSettingsOpen() {
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        // Without the permission, the tile requests READ_EXTERNAL_STORAGE.
        tile(store, 5, 0).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(store).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 2 and -1, which is
        // PackageManager.PERMISSION_DENIED; the store shows a toast and records
        // storage_permission_denied_permanently.
        store.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(store.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(preferences.getBoolean("storage_permission_denied_permanently", false));

        // With that flag set, the next tap opens the app's details settings screen and explains
        // why in a toast.
        tile(store, 5, 0).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(store).getNextStartedActivity().getAction());
        assertEquals(store.getString(R.string.allow_storage_permission_from_settings), ShadowToast.getTextOfLatestToast());
    }
}
