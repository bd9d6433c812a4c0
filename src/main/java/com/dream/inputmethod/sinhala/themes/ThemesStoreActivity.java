/*
 * Builds the theme store from six fixed lists of theme strings, shown as sections of a recycler
 * view in the order colors, gradients, special, images, animated, custom, so a section's position
 * is its index in that order. Picking a custom image runs a chain: the permission result (request
 * 2) opens an image chooser, its result (request 1) opens a 3:2 crop, and the crop result (request
 * 3) opens brightness adjustment. Static position fields and themeApplied let onStart redraw only
 * the sections whose applied state may have changed. On destroy it deletes theme files in the
 * app's private directories that the saved current theme does not use.
 */
package com.dream.inputmethod.sinhala.themes;

import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.image_crop.CropImageActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.theme.list.ThemeCategoryAdapter;
import app.theme.list.ThemesCategorySection;
import app.util.RuntimeUtils;

import common.BaseActivity;

public class ThemesStoreActivity extends BaseActivity {

    public RecyclerView recyclerView;

    public AdView bannerAdView;
    /**
     * Section indexes into categories, static so other screens can set them; onStart refreshes the
     * sections at both.
     */
    public static int selectedCategoryPosition = 0;
    public static int appliedCategoryPosition = 0;
    /**
     * Set by the preview screen when a theme is applied and cleared in onStart after the refresh.
     */
    public static boolean themeApplied;

    public ThemeCategoryAdapter adapter;
    /**
     * Each entry is a prefix naming the theme kind followed by its data; the preview screen takes
     * the text after the last ':' to get the color or colors.
     */
    public static String[] colorThemes = {"color_theme:#CBCBCB", "color_theme:#000000", "color_theme:#555555", "color_theme:#1564C0", "color_theme:#3434A9", "color_theme:#553AAC", "color_theme:#DA3B0E", "color_theme:#C02827", "color_theme:#AD1457", "color_theme:#1F801F", "color_theme:#00695B", "color_theme:#273238", "color_theme:#F8A6C0", "color_theme:#886611", "color_theme:#4D342F"};
    public static String[] gradientThemes = {"gradient_theme:#4444EE,#000000", "gradient_theme:#8823DD,#232388", "gradient_theme:#6713d2,#cc208e", "gradient_theme:#EE0000,#000000", "gradient_theme:#c51c53,#6f085a", "gradient_theme:#CE8800,#CB4B0D,#BB0000", "gradient_theme:#777777,#000000", "gradient_theme:#886611,#3C231E", "gradient_theme:#00A400,#005534", "gradient_theme:#0facd5,#9535f8", "gradient_theme:#0cccf0,#fa714f", "gradient_theme:#5ffae0,#c22ed0", "gradient_theme:#6094ea,#f02fc2", "gradient_theme:#f6efa7,#ff0078", "gradient_theme:#f9d432,#ff4e50", "gradient_theme:#00ecbc,#007adf", "gradient_theme:#b6c0c5,#18a5a7", "gradient_theme:#50d5b7,#067d68"};
    public static String[] specialThemes = {"special_theme:RGB"};
    public static String[] imageThemeCategories = {"image_theme_category:colors", "image_theme_category:nature", "image_theme_category:love", "image_theme_category:superheroes", "image_theme_category:cars", "image_theme_category:technology"};
    /**
     * The last two characters of each name are its number, which the preview and onDestroy use to
     * build the file name, e.g. animated_theme_14.gif.
     */
    public static String[] animatedThemes = {"animated_theme:animated_00", "animated_theme:animated_01", "animated_theme:animated_02", "animated_theme:animated_03", "animated_theme:animated_04", "animated_theme:animated_05", "animated_theme:animated_06", "animated_theme:animated_07", "animated_theme:animated_08", "animated_theme:animated_09", "animated_theme:animated_10", "animated_theme:animated_11", "animated_theme:animated_12", "animated_theme:animated_13", "animated_theme:animated_14"};
    /**
     * The single custom entry carries no data after the prefix; its image is read from a file
     * instead.
     */
    public static String[] customThemes = {"custom_theme:"};

    public SharedPreferences preferences;
    public final List<ThemesCategorySection> categories = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 3 is the crop result; on success the brightness screen opens, and codes other
        // than 1 and 3 are ignored.
        if (requestCode != 1) {
            if (requestCode == 3 && resultCode == -1 && intent != null) {
                startActivity(new Intent(this, AdjustBrightnessActivity.class));
                return;
            }
            return;
        }
        // -1 is RESULT_OK; a cancelled pick or a missing result intent ends here.
        if (resultCode != -1 || intent == null) {
            return;
        }
        // The picked image URI is passed on under "image-path" for the crop screen.
        Uri data = intent.getData();
        Display defaultDisplay = ((WindowManager) getApplication().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // The crop is as wide as the screen up to 2048 pixels, and its height keeps a 3:2 ratio: a
        // 1080-pixel screen gives 1080 by 720, a 2560-pixel one gives 2048 by 1365 after
        // truncation.
        int outputWidth = Math.min(point.x, 2048);
        int outputHeight = (int) ((outputWidth / 3.0d) * 2.0d);
        try {
            Intent cropIntent = new Intent(this, CropImageActivity.class);
            cropIntent.putExtra("image-path", data);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("outputX", outputWidth);
            cropIntent.putExtra("outputY", outputHeight);
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 2);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("return-data", true);
            // The crop result comes back to this method as request 3.
            startActivityForResult(cropIntent, 3);
        } catch (ActivityNotFoundException ignored) {
            RuntimeUtils.showToast(this, getString(R.string.crop_image_error), 0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_themes_store);
        // The order of these adds fixes each section's position; the custom section is index 5,
        // the value onRequestPermissionsResult stores.
        this.categories.add(new ThemesCategorySection(getString(R.string.themes_category_colors), new ArrayList(Arrays.asList(colorThemes))));
        this.categories.add(new ThemesCategorySection(getString(R.string.themes_category_gradients), new ArrayList(Arrays.asList(gradientThemes))));
        this.categories.add(new ThemesCategorySection(getString(R.string.themes_category_special), new ArrayList(Arrays.asList(specialThemes))));
        this.categories.add(new ThemesCategorySection(getString(R.string.themes_category_images), new ArrayList(Arrays.asList(imageThemeCategories))));
        this.categories.add(new ThemesCategorySection(getString(R.string.themes_category_animated), new ArrayList(Arrays.asList(animatedThemes))));
        this.categories.add(new ThemesCategorySection(getString(R.string.themes_category_custom), new ArrayList(Arrays.asList(customThemes))));
        this.recyclerView = (RecyclerView) findViewById(R.id.themes_main_recycler_view);
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        // Change animations are turned off so refreshing a section in onStart redraws it without a
        // change animation.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        this.adapter = new ThemeCategoryAdapter(this.categories, this);
        this.recyclerView.setAdapter(this.adapter);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.bannerAdView = new AdView(this, "YOUR_STORE_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        ((LinearLayout) findViewById(R.id.banner_ad_container)).addView(this.bannerAdView);
        this.bannerAdView.loadAd();
    }

    @Override
    public void onDestroy() {
        // With no saved theme the empty default matches no prefix, so every image, animated and
        // custom theme file is deleted, except animated ones kept for lite mode.
        String currentTheme = this.preferences.getString("current_theme_value", "");
        ContextWrapper contextWrapper = new ContextWrapper(this);
        // Remove downloaded theme files that are not used by the current theme
        File[] imageThemeFiles = contextWrapper.getDir("image_themes", 0).listFiles();
        if (imageThemeFiles.length > 0) {
            if (currentTheme.contains("image_theme_category:")) {
                // Only a file equal to the saved image path survives; File.equals compares paths,
                // so a differently written path to the same file would not match.
                File currentFile = new File(this.preferences.getString("image_theme_path", ""));
                for (File file : imageThemeFiles) {
                    if (!file.equals(currentFile)) {
                        file.delete();
                    }
                }
            } else {
                for (File file : imageThemeFiles) {
                    file.delete();
                }
            }
        }
        File[] animatedThemeFiles = contextWrapper.getDir("animated_themes", 0).listFiles();
        if (animatedThemeFiles.length > 0) {
            if (currentTheme.contains("animated_theme:")) {
                // Same number padding as the preview: "animated_theme:animated_03" keeps
                // animated_theme_03.gif in the saved directory.
                String number = currentTheme.substring(currentTheme.length() - 2);
                int themeNumber = Integer.parseInt(number);
                if (themeNumber < 10) {
                    number = "0" + themeNumber;
                }
                File currentFile = new File(this.preferences.getString("animated_theme_path", ""), "animated_theme_" + number + ".gif");
                for (File file : animatedThemeFiles) {
                    if (!file.equals(currentFile)) {
                        file.delete();
                    }
                }
            } else {
                // Lite mode, enabled or running automatically, keeps one animated theme file even
                // though the current theme is not animated.
                boolean liteModeEnabled = this.preferences.getBoolean("enable_lite_mode", false);
                boolean autoLiteModeRunning = this.preferences.getBoolean("auto_lite_mode_running", false);
                if (liteModeEnabled || autoLiteModeRunning) {
                    // Keep the animated theme that lite mode replaced
                    String themeBeforeLiteMode = this.preferences.getString("animated_theme_before_lite_mode", "");
                    // Any file whose name contains its last two characters is kept. With no stored
                    // value, none is kept.
                    String suffix = themeBeforeLiteMode.substring(Math.max(0, themeBeforeLiteMode.length() - 2));
                    for (File file : animatedThemeFiles) {
                        if (suffix.isEmpty() || !file.getName().contains(suffix)) {
                            file.delete();
                        }
                    }
                } else {
                    for (File file : animatedThemeFiles) {
                        file.delete();
                    }
                }
            }
        }
        File[] customThemeFiles = contextWrapper.getDir("custom_themes", 0).listFiles();
        // Custom files are kept as a whole while a custom theme is current, not matched one by
        // one.
        if (customThemeFiles.length > 0 && !currentTheme.contains("custom_theme:")) {
            for (File file : customThemeFiles) {
                file.delete();
            }
        }
        AdView adView = this.bannerAdView;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than this id goes to the superclass; this one acts as back.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // 0 is PERMISSION_GRANTED; an empty result, as when the request is interrupted, counts
            // as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == 0;
            if (granted) {
                // The theme and section are recorded before the chooser opens, ahead of the crop
                // and brightness steps that follow.
                AdjustBrightnessActivity.themeValue = customThemes[0];
                selectedCategoryPosition = 5;
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The chooser offers content pickers, with the gallery PICK intent added as an
                // extra first choice; the picked image returns as request 1.
                Intent chooserIntent = Intent.createChooser(intent, "Select Image");
                chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{pickIntent});
                startActivityForResult(chooserIntent, 1);
                return;
            }
            SharedPreferences.Editor editor = this.preferences.edit();
            // After a denial, no rationale to show means the user chose not to be asked again, so
            // the flag is stored as permanently denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                editor.putBoolean("storage_permission_denied_permanently", false);
            } else {
                editor.putBoolean("storage_permission_denied_permanently", true);
            }
            editor.apply();
            RuntimeUtils.showToast(this, getString(R.string.storage_permission_denied), 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once per applied theme: the flag is cleared after the refresh, and when both
        // positions match the section is refreshed just once.
        if (themeApplied) {
            int appliedPosition = appliedCategoryPosition;
            if (appliedPosition == selectedCategoryPosition) {
                this.adapter.refreshCategory(appliedPosition);
            } else {
                this.adapter.refreshCategory(appliedPosition);
                this.adapter.refreshCategory(selectedCategoryPosition);
            }
            themeApplied = false;
        }
    }
}
