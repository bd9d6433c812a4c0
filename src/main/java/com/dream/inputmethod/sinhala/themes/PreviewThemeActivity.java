/*
 * Shows a keyboard preview for the theme string held in themeValue, lets the user change the key
 * border and four label colors, and on apply writes the choices to default shared preferences.
 * onCreate draws the theme background by matching a prefix of the theme string, then wires the
 * border switch, color radio group and seek bar, all enabled or disabled together by
 * customizationEnabled. The listeners write picked colors back into this activity's public fields,
 * which onApplyThemeClicked then saves. The static theme and path fields must be set before the
 * activity starts, since onCreate reads them at once.
 */
package com.dream.inputmethod.sinhala.themes;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardView;
import com.dream.inputmethod.sinhala.keyboard.KeyboardLayout;
import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import app.theme.list.ColorRadioGroupListener;
import app.theme.list.PreviewToggleListener;
import app.util.RuntimeUtils;

import common.BaseActivity;

public class PreviewThemeActivity extends BaseActivity {

    public SwitchButton keyBorderSwitch;
    public ColorSeekBar colorSeekBar;

    public SharedPreferences preferences;

    public AdView bannerAdView;

    public InterstitialAd interstitialAd;

    public DreamKeyboardView keyboardPreview;
    /**
     * Static, so it is shared by every instance and outlives a single activity; when false, the
     * switch, radio group and seek bar are created disabled.
     */
    public static boolean customizationEnabled = true;
    /**
     * An empty value counts as unset: onApplyThemeClicked skips writing any of these four strings
     * while empty, leaving the stored preference as it was.
     */
    public static String themeValue = "";
    public static String imageThemePath = "";
    public static String animatedThemePath = "";
    public static String customImageThemePath = "";
    /**
     * These start at 0 and are saved on apply whether or not the user changed them, so an
     * untouched target is stored as 0.
     */
    public int keyLabelsColor = 0;
    public int secondaryLabelsColor = 0;
    public int candidateIconsColor = 0;
    public int enterKeyColor = 0;

    public void onApplyThemeClicked(View view) {
        SharedPreferences.Editor editor = this.preferences.edit();
        if (!themeValue.isEmpty()) {
            editor.putString("current_theme_value", themeValue);
        }
        if (!imageThemePath.isEmpty()) {
            editor.putString("image_theme_path", imageThemePath);
        }
        if (!animatedThemePath.isEmpty()) {
            editor.putString("animated_theme_path", animatedThemePath);
        }
        if (!customImageThemePath.isEmpty()) {
            editor.putString("custom_image_theme_path", customImageThemePath);
        }
        editor.putBoolean("is_key_border_on", this.keyBorderSwitch.isChecked());
        editor.putInt("keyboard_key_labels_color", this.keyLabelsColor);
        editor.putInt("keyboard_secondary_labels_color", this.secondaryLabelsColor);
        editor.putInt("keyboard_candidate_icons_color", this.candidateIconsColor);
        editor.putInt("keyboard_enter_key_color", this.enterKeyColor);
        editor.apply();
        // These static flags tell the theme store and image theme screens that their lists need
        // redrawing; the store reads themeApplied in onStart and clears it.
        ThemesStoreActivity.themeApplied = true;
        ImageThemesActivity.needsRefresh = true;
        RuntimeUtils.showToast(this, getString(R.string.theme_applied_message), 0);
        InterstitialAd ad = this.interstitialAd;
        // The interstitial is shown only when it has finished loading and has not been
        // invalidated; otherwise apply proceeds with no ad.
        if (ad != null && ad.isAdLoaded() && !ad.isAdInvalidated()) {
            ad.show();
        }
        // finish runs whether or not an ad was shown.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview_theme);
        this.interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Loading starts when the screen opens; onApplyThemeClicked shows the ad only if loading
        // has finished by then.
        this.interstitialAd.loadAd();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.colorSeekBar = (ColorSeekBar) findViewById(R.id.color_seek_bar);
        this.keyboardPreview = (DreamKeyboardView) findViewById(R.id.keyboard_preview_view);
        this.keyboardPreview.setKeyboard(new KeyboardLayout(this, R.xml.keyboard_qwerty, R.integer.KEYBOARD_NORMAL, 1.0f));
        this.keyboardPreview.applyKeyTheme(themeValue, true);
        // Label colors start from the theme's defaults, while the activity's color fields stay 0
        // until a color is picked.
        this.keyboardPreview.setPrimaryKeysLabelColor(com.google.android.play.core.oblanex.AppHelpers.keyLabelColor(this, themeValue));
        this.keyboardPreview.setSecondaryKeysLabelColor(com.google.android.play.core.oblanex.AppHelpers.secondaryKeyLabelColor(this, themeValue));
        String theme = themeValue;
        ImageView imageView = (ImageView) findViewById(R.id.keyboard_theme_imageview);
        // The first matching prefix decides how the background is drawn; a theme string matching
        // none leaves the image view as the layout defines it.
        if (theme.contains("color_theme:")) {
            // 58 is the ':' character, so for "color_theme:#1564C0" this yields "#1564C0".
            String color = theme.substring(theme.lastIndexOf(58) + 1);
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(Color.parseColor(color));
        } else if (theme.contains("gradient_theme:")) {
            String colors = theme.substring(theme.lastIndexOf(58) + 1);
            String[] colorParts = colors.split(",");
            // Three or more parts use the first three colors, otherwise the first two.
            int[] gradientColors = colorParts.length > 2 ? new int[]{Color.parseColor(colorParts[0]), Color.parseColor(colorParts[1]), Color.parseColor(colorParts[2])} : new int[]{Color.parseColor(colorParts[0]), Color.parseColor(colorParts[1])};
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColors(gradientColors);
            imageView.setImageBitmap(null);
            imageView.setBackground(gradientDrawable);
        } else if (theme.contains("special_theme:")) {
            // The special theme recolors the keyboard itself; the black background is set only for
            // the RGB variant.
            this.keyboardPreview.applyGradientTheme(true);
            if (theme.contains(":RGB")) {
                imageView.setImageBitmap(null);
                imageView.setBackgroundColor(Color.BLACK);
            }
        } else if (theme.contains("image_theme_category:")) {
            String imagePath = imageThemePath;
            File imageFile = new File(imagePath);
            // A missing file leaves the background unchanged.
            if (imageFile.exists()) {
                imageView.setBackground(null);
                imageView.setImageURI(Uri.fromFile(imageFile));
            }
        } else if (theme.contains("animated_theme:")) {
            // The theme number is the string's last two characters: "animated_theme:animated_07"
            // gives "07", parsed to 7 and padded back to "07", so the file looked up is
            // animated_theme_07.gif.
            String number = theme.substring(theme.length() - 2);
            int themeNumber = Integer.parseInt(number);
            if (themeNumber < 10) {
                number = "0" + themeNumber;
            }
            String animatedDir = animatedThemePath;
            File gifFile = new File(animatedDir, "animated_theme_" + number + ".gif");
            if (gifFile.exists()) {
                imageView.setBackground(null);
                // If the GIF cannot be read the drawable stays null and the image view is cleared.
                GifDrawable animatedGifDrawable = null;
                try {
                    animatedGifDrawable = new GifDrawable(gifFile.getPath());
                } catch (IOException ignored) {
                }
                imageView.setImageDrawable(animatedGifDrawable);
            }
        } else if (theme.contains("custom_theme:")) {
            String customDir = customImageThemePath;
            File customFile = new File(customDir, "custom_theme.jpeg");
            // The stream is closed by try-with-resources; a read error leaves the previous
            // background in place.
            try (FileInputStream stream = new FileInputStream(customFile)) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
                imageView.setBackground(null);
            } catch (IOException ignored) {
            }
        }
        this.keyBorderSwitch = (SwitchButton) findViewById(R.id.key_border_switch);
        this.keyBorderSwitch.setEnabled(customizationEnabled);
        this.keyBorderSwitch.setOnCheckedChangeListener(new PreviewToggleListener(this));
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.keyboard_colors_radiogroup);
        radioGroup.setEnabled(customizationEnabled);
        radioGroup.setOnCheckedChangeListener(new ColorRadioGroupListener(this));
        this.colorSeekBar.setEnabled(customizationEnabled);
        this.colorSeekBar.setOnColorChangeListener(new PreviewColorChangeListener(this, radioGroup));
        // Tapping the label toggles an enabled switch, which fires the same PreviewToggleListener.
        findViewById(R.id.key_border_switch_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchButton button = PreviewThemeActivity.this.keyBorderSwitch;
                // A disabled switch ignores taps on its label, so customizationEnabled also
                // governs this path.
                if (button.isEnabled()) button.setChecked(!button.isChecked());
            }
        });
        // The flag is raised as soon as the preview opens, before the user applies anything.
        DreamKeyboardService.pendingThemeApply = true;
        AdView adView = new AdView(this, "YOUR_PREVIEW_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        this.bannerAdView = adView;
        ((LinearLayout) findViewById(R.id.banner_ad_container)).addView(adView);
        this.bannerAdView.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Each ad is destroyed only if it was created.
        AdView adView = this.bannerAdView;
        if (adView != null) {
            adView.destroy();
        }
        InterstitialAd ad = this.interstitialAd;
        if (ad != null) {
            ad.destroy();
        }
        super.onDestroy();
    }
}
