/*
 * Shows one category of themes as a grid of thumbnails and turns a tap into the matching action.
 * Each entry in themes is a string whose marker, such as color_theme: or animated_theme:, decides
 * how onBindViewHolder draws it. That method also writes a category tag onto the thumbnail and
 * marks the theme saved under current_theme_value. The click handler in ThemeViewHolder reads the
 * tag back and uses the item position to index static theme arrays on ThemesStoreActivity, so each
 * list must line up with its array. Tap work goes through the listener, which must be a
 * ThemeCategoryAdapter: applying a theme, opening the image picker, downloading an animated GIF
 * from Firebase Storage, or opening a preview or category screen.
 */
package app.theme.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.PreviewThemeActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.FirebaseStorage;

import app.util.RuntimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import java.util.List;

public class ThemeGridAdapter extends RecyclerView.Adapter {

    /**
     * Entries have the form marker:value, and the text after the last colon is the value, so
     * color_theme:#FF0000 yields #FF0000.
     */
    public List<String> themes;
    /**
     * Used for resources, for default preferences and for the display size read when each item is
     * sized.
     */
    public Context context;

    public OnThemeSelectedListener onThemeSelectedListener;

    public ThemeGridAdapter(List<String> themes, Context context) {
        this.themes = themes;
        this.context = context;
    }

    /**
     * Holds the three views of one grid item and is also its click listener, so each tap is
     * handled with the item's current adapter position.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnailView;
        public TextView nameView;
        public View selectedMarkView;

        public ThemeViewHolder(View themeItem, Context context) {
            super(themeItem);
            thumbnailView = themeItem.findViewById(R.id.theme_item_image_view);
            nameView = themeItem.findViewById(R.id.theme_name);
            selectedMarkView = themeItem.findViewById(R.id.theme_selected_mark);
            themeItem.setOnClickListener(this);

            // Item height comes from the full display width, not the parent's width: portrait
            // divides by 4.56 and landscape by 7.46. A 1080 px portrait width gives 1080 / 4.56 =
            // 236.8, cast down to 236 px; a 1920 px landscape width gives 1920 / 7.46 = 257.4, so
            // 257 px.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            float aspect = 7.46f;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                aspect = 4.56f;
            }
            // The layout params exist here because onCreateViewHolder inflates with the parent as
            // root; only the height is changed, and the width stays as the layout sets it.
            ViewGroup.LayoutParams layoutParams = themeItem.getLayoutParams();
            layoutParams.height = (int) (width / aspect);
            themeItem.setLayoutParams(layoutParams);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing until a listener is set. The listener must be a
            // ThemeCategoryAdapter, or the cast below throws ClassCastException.
            OnThemeSelectedListener listener = ThemeGridAdapter.this.onThemeSelectedListener;
            if (listener == null) {
                return;
            }
            int position = getAdapterPosition();
            ThemeCategoryAdapter handler = (ThemeCategoryAdapter) listener;
            ImageView clickedImageView = view.findViewById(R.id.theme_item_image_view);
            // The tag is written by onBindViewHolder and names the category; an item whose theme
            // string matched no marker has no tag, so its tap is ignored.
            if (clickedImageView.getTag() == null) {
                return;
            }
            SharedPreferences.Editor editor = handler.preferences.edit();
            // A fresh preview intent is stored on the handler for every tap; within this method
            // only the cached animated theme path launches it.
            handler.launchIntent = new Intent(handler.context, PreviewThemeActivity.class);
            String tag = clickedImageView.getTag().toString();
            // Set on every tap so that only the first special theme, further down, turns preview
            // customization off.
            PreviewThemeActivity.customizationEnabled = true;

            switch (tag) {
                case "CUSTOM_THEMES": {
                    // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. Before API 23,
                    // storage access is granted at install time, so the picker opens directly.
                    int permissionState = ContextCompat.checkSelfPermission(handler.context, "android.permission.READ_EXTERNAL_STORAGE");
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (permissionState == 0) {
                            handler.openImagePicker(position);
                        } else if (permissionState == -1) {
                            // If the preference storage_permission_denied_permanently is set, the
                            // app's system settings page opens with a toast instead of another
                            // prompt; otherwise the permission is requested with request code 2.
                            if (handler.preferences.getBoolean("storage_permission_denied_permanently", false)) {
                                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.parse("package:" + handler.context.getPackageName()));
                                handler.context.startActivity(settingsIntent);
                                RuntimeUtils.showToastFromResource(handler.context, R.string.allow_storage_permission_from_settings, 1);
                            } else {
                                ActivityCompat.requestPermissions((android.app.Activity) handler.context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 2);
                            }
                        }
                    } else {
                        handler.openImagePicker(position);
                    }
                    break;
                }
                case "GRADIENT_THEMES":
                    // The position indexes gradientThemes directly, so this grid's entries must be
                    // in the same order as that array.
                    handler.applyTheme(ThemesStoreActivity.gradientThemes[position]);
                    ThemesStoreActivity.selectedCategoryPosition = 1;
                    break;
                case "ANIMATED_THEMES":
                    // Ignore clicks while a previous download is still running
                    if (handler.ready) {
                        // ready is cleared before any work, so a second tap during a download is
                        // ignored; the cached and offline paths below set it back themselves.
                        handler.ready = false;
                        File themesDir = handler.context.getDir("animated_themes", 0);
                        String themeNumber;
                        // Positions are padded to two digits to match the file names: position 7
                        // gives animated_theme_07.gif, and position 12 gives
                        // animated_theme_12.gif.
                        if (position < 10) {
                            themeNumber = "0" + position;
                        } else {
                            themeNumber = String.valueOf(position);
                        }
                        // A GIF already stored in the private animated_themes directory skips the
                        // download and goes straight to the preview.
                        if (new File(themesDir, "animated_theme_" + themeNumber + ".gif").exists()) {
                            PreviewThemeActivity.themeValue = ThemesStoreActivity.animatedThemes[position];
                            PreviewThemeActivity.animatedThemePath = themesDir.getAbsolutePath();
                            ThemesStoreActivity.selectedCategoryPosition = 4;
                            handler.ready = true;
                            handler.context.startActivity(handler.launchIntent);
                        } else if (RuntimeUtils.isNetworkConnected(handler.context)) {
                            RuntimeUtils.showToastFromResource(handler.context, R.string.theme_downloading, 0);
                            File themeFile = new File(themesDir, "animated_theme_" + themeNumber + ".gif");
                            // Fetch at most 4 MB of the theme file
                            Task<byte[]> downloadTask = FirebaseStorage.getInstance().getReference().child("themes").child("animated_themes")
                                    .child("animated_theme_" + themeNumber + ".gif").getBytes(4194304L);
                            // The outcome is handled by the two listeners, called on the main
                            // thread, which receive the handler and the target file; ready stays
                            // false on this path.
                            ThemeDownloadSuccessListener successListener =
                                    new ThemeDownloadSuccessListener(handler, themeFile, themesDir, themeNumber);
                            downloadTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                            downloadTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ThemeDownloadErrorListener(handler, themeFile));
                        } else {
                            RuntimeUtils.showToastFromResource(handler.context, R.string.theme_download_failed_no_internet, 0);
                            handler.ready = true;
                        }
                    }
                    break;
                case "COLOR_THEMES":
                    handler.applyTheme(ThemesStoreActivity.colorThemes[position]);
                    ThemesStoreActivity.selectedCategoryPosition = 0;
                    break;
                case "SPECIAL_THEMES": {
                    String specialTheme = ThemesStoreActivity.specialThemes[position];
                    // The first special theme opens the preview with customization off, and every
                    // other one keeps it on.
                    if (position == 0) {
                        PreviewThemeActivity.customizationEnabled = false;
                    }
                    handler.applyTheme(specialTheme);
                    ThemesStoreActivity.selectedCategoryPosition = 2;
                    break;
                }
                case "IMAGE_THEMES": {
                    ThemesStoreActivity.selectedCategoryPosition = 3;
                    Intent categoryIntent = new Intent(handler.context, ImageThemesActivity.class);
                    // Positions 0 to 5 map to the colors, nature, love, superheroes, cars and
                    // technology names; any other position starts the activity with no
                    // category_name extra.
                    switch (position) {
                        case 0:
                            categoryIntent.putExtra("category_name", handler.context.getString(R.string.image_theme_category_colors));
                            break;
                        case 1:
                            categoryIntent.putExtra("category_name", handler.context.getString(R.string.image_theme_category_nature));
                            break;
                        case 2:
                            categoryIntent.putExtra("category_name", handler.context.getString(R.string.image_theme_category_love));
                            break;
                        case 3:
                            categoryIntent.putExtra("category_name", handler.context.getString(R.string.image_theme_category_superheroes));
                            break;
                        case 4:
                            categoryIntent.putExtra("category_name", handler.context.getString(R.string.image_theme_category_cars));
                            break;
                        case 5:
                            categoryIntent.putExtra("category_name", handler.context.getString(R.string.image_theme_category_technology));
                            break;
                    }
                    handler.context.startActivity(categoryIntent);
                    break;
                }
            }
            editor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        String theme = themes.get(position);
        ImageView imageView = themeViewHolder.thumbnailView;
        TextView labelView = themeViewHolder.nameView;
        View markView = themeViewHolder.selectedMarkView;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved theme, the first color theme counts as applied and gets the mark.
        String appliedTheme = sharedPreferences.getString("current_theme_value", ThemesStoreActivity.colorThemes[0]);
        Drawable selectedMarkDrawable = context.getDrawable(R.drawable.ic_selected_theme_mark);
        // A recycled holder may still show the mark of the theme it held before.
        markView.setBackground(null);

        // Markers are tested with contains in this order, and the first match wins. Each branch
        // sets the thumbnail and the category tag read by onClick. When the theme at this position
        // is the applied one, it also sets the mark and appliedCategoryPosition (0 color, 1
        // gradient, 2 special, 3 image, 4 animated, 5 custom).
        if (theme.contains("color_theme:")) {
            String themeValue = theme.substring(theme.lastIndexOf(":") + 1);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor(themeValue));
            imageView.setBackground(background);
            imageView.setTag("COLOR_THEMES");

            // Compares the static array entry at this position, not the list entry, so both must
            // hold the same strings in the same order.
            if (ThemesStoreActivity.colorThemes[position].equals(appliedTheme)) {
                markView.setBackground(selectedMarkDrawable);
                ThemesStoreActivity.appliedCategoryPosition = 0;
            }
        } else if (theme.contains("gradient_theme:")) {
            String value = theme.substring(theme.lastIndexOf(":") + 1);
            int[] colors;
            // Needs at least two comma-separated colors, and only the first three of a longer list
            // are used; for example #000000,#FFFFFF gives a two-stop gradient.
            String[] colorValues = value.split(",");
            if (colorValues.length > 2) {
                colors = new int[]{Color.parseColor(colorValues[0]), Color.parseColor(colorValues[1]), Color.parseColor(colorValues[2])};
            } else {
                colors = new int[]{Color.parseColor(colorValues[0]), Color.parseColor(colorValues[1])};
            }
            GradientDrawable background = new GradientDrawable();
            background.setColors(colors);
            imageView.setBackground(background);
            imageView.setTag("GRADIENT_THEMES");

            if (ThemesStoreActivity.gradientThemes[position].equals(appliedTheme)) {
                markView.setBackground(selectedMarkDrawable);
                ThemesStoreActivity.appliedCategoryPosition = 1;
            }
        } else if (theme.contains("special_theme:")) {
            // Only the RGB special theme gets a preview image here; other special themes get no
            // image set in this branch.
            if (theme.contains(":RGB")) {
                imageView.setImageDrawable(context.getDrawable(R.drawable.rgb_theme_preview));
            }
            imageView.setTag("SPECIAL_THEMES");

            if (ThemesStoreActivity.specialThemes[position].equals(appliedTheme)) {
                // Special and image-category marks are tinted with
                // image_theme_selected_mark_color, while the other categories use the mark
                // drawable as it is.
                selectedMarkDrawable.setColorFilter(ContextCompat.getColor(context, R.color.image_theme_selected_mark_color), PorterDuff.Mode.SRC_IN);
                markView.setBackground(selectedMarkDrawable);
                ThemesStoreActivity.appliedCategoryPosition = 2;
            }
        } else if (theme.contains("image_theme_category:")) {
            // The name after the last colon picks both the label and the preview image; an unknown
            // name leaves the two views unchanged.
            String category = theme.substring(theme.lastIndexOf(":") + 1);
            switch (category) {
                case "technology":
                    labelView.setText(context.getString(R.string.image_theme_category_technology));
                    imageView.setImageDrawable(context.getDrawable(R.drawable.image_themes_preview_technology));
                    break;
                case "superheroes":
                    labelView.setText(context.getString(R.string.image_theme_category_superheroes));
                    imageView.setImageDrawable(context.getDrawable(R.drawable.image_themes_preview_superheroes));
                    break;
                case "colors":
                    labelView.setText(context.getString(R.string.image_theme_category_colors));
                    imageView.setImageDrawable(context.getDrawable(R.drawable.image_themes_preview_colors));
                    break;
                case "nature":
                    labelView.setText(context.getString(R.string.image_theme_category_nature));
                    imageView.setImageDrawable(context.getDrawable(R.drawable.image_themes_preview_nature));
                    break;
                case "cars":
                    labelView.setText(context.getString(R.string.image_theme_category_cars));
                    imageView.setImageDrawable(context.getDrawable(R.drawable.image_themes_preview_cars));
                    break;
                case "love":
                    labelView.setText(context.getString(R.string.image_theme_category_love));
                    imageView.setImageDrawable(context.getDrawable(R.drawable.image_themes_preview_love));
                    break;
            }
            imageView.setTag("IMAGE_THEMES");

            // Unlike the other categories, image categories are matched to the applied theme
            // through imageThemeCategories, not by theme value.
            if (ThemesStoreActivity.imageThemeCategories[position].equals(appliedTheme)) {
                selectedMarkDrawable.setColorFilter(ContextCompat.getColor(context, R.color.image_theme_selected_mark_color), PorterDuff.Mode.SRC_IN);
                markView.setBackground(selectedMarkDrawable);
                ThemesStoreActivity.appliedCategoryPosition = 3;
            }
        } else if (theme.contains("animated_theme:")) {
            // Clears any color or gradient background left from an earlier bind so only the GIF
            // shows.
            imageView.setBackground(null);
            String animatedTheme = theme.substring(theme.lastIndexOf(":") + 1);
            // Names animated_00 through animated_14 map to the preview GIF with the same number;
            // any other name sets no image.
            switch (animatedTheme) {
                case "animated_00":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_00));
                    break;
                case "animated_01":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_01));
                    break;
                case "animated_02":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_02));
                    break;
                case "animated_03":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_03));
                    break;
                case "animated_04":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_04));
                    break;
                case "animated_05":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_05));
                    break;
                case "animated_06":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_06));
                    break;
                case "animated_07":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_07));
                    break;
                case "animated_08":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_08));
                    break;
                case "animated_09":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_09));
                    break;
                case "animated_10":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_10));
                    break;
                case "animated_11":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_11));
                    break;
                case "animated_12":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_12));
                    break;
                case "animated_13":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_13));
                    break;
                case "animated_14":
                    imageView.setImageDrawable(loadAnimatedDrawable(R.drawable.animated_preview_14));
                    break;
            }
            imageView.setTag("ANIMATED_THEMES");

            if (ThemesStoreActivity.animatedThemes[position].equals(appliedTheme)) {
                markView.setBackground(selectedMarkDrawable);
                ThemesStoreActivity.appliedCategoryPosition = 4;
            }
        } else if (theme.contains("custom_theme:")) {
            imageView.setTag("CUSTOM_THEMES");
            // Custom entries that are not applied show the add icon on the mark view; the selected
            // mark replaces it when this entry is applied.
            markView.setBackground(context.getDrawable(R.drawable.ic_add_custom_theme));

            if (ThemesStoreActivity.customThemes[position].equals(appliedTheme)) {
                markView.setBackground(selectedMarkDrawable);
                ThemesStoreActivity.appliedCategoryPosition = 5;

                // The applied custom image is read from custom_theme.jpeg in the directory saved
                // under custom_image_theme_path. It is shrunk to 180 x 120 px without filtering
                // for the thumbnail. If the file can't be opened, the stack trace is printed and
                // the thumbnail stays as it was.
                File file = new File(sharedPreferences.getString("custom_image_theme_path", ""), "custom_theme.jpeg");
                try (FileInputStream stream = new FileInputStream(file)) {
                    Bitmap loadedBitmap = BitmapFactory.decodeStream(stream);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedBitmap, 180, 120, false);
                    imageView.setImageBitmap(scaledBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imageView.setImageDrawable(context.getDrawable(R.drawable.select_custom_theme));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root view layout params, which
        // the holder constructor then resizes.
        View themeItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_item, parent, false);
        return new ThemeViewHolder(themeItem, context);
    }

    /**
     * Decodes a GIF resource into a GifDrawable so the preview animates. On IOException it prints
     * the trace and returns null, and passing that null to setImageDrawable clears the image.
     */
    public final Drawable loadAnimatedDrawable(int drawableRes) {
        GifDrawable animatedGifDrawable = null;
        try {
            animatedGifDrawable = new GifDrawable(context.getResources(), drawableRes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return animatedGifDrawable;
    }

    /**
     * Has no methods. onClick relies on the listener being a ThemeCategoryAdapter.
     */
    public interface OnThemeSelectedListener {
    }
}
