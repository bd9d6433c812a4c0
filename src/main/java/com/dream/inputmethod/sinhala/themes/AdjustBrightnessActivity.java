/*
 * Darkens the cropped image and saves the result as the custom theme image. sourceBitmap must be
 * set before this screen starts. applyBrightness makes each darkened copy into adjustedBitmap.
 * Applying compresses that copy to a private file and passes the directory and themeValue to
 * PreviewThemeActivity through its static fields.
 */
package com.dream.inputmethod.sinhala.themes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.theme.list.BrightnessSeekListener;

import com.dream.inputmethod.sinhala.R;

import common.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The custom image theme's brightness: the seek bar darkens the cropped image, and applying saves
 * it as the custom theme image and opens its preview.
 */
public class AdjustBrightnessActivity extends BaseActivity {
    public static String themeValue = "";
    /**
     * The cropped image, handed over by the crop screen (too large for an Intent).
     */
    public static Bitmap sourceBitmap;

    public TextView percentLabel;
    public ImageView previewImage;
    public Bitmap adjustedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_brightness);
        percentLabel = findViewById(R.id.brightness_percent);
        previewImage = findViewById(R.id.brightness_preview);
        SeekBar seekBar = findViewById(R.id.brightness_seek_bar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        // The listener is attached first, so it may see this change. The lines after it still set
        // the undarkened image and the 100% label.
        seekBar.setProgress(100);
        adjustedBitmap = applyBrightness(sourceBitmap, 0);
        previewImage.setImageBitmap(adjustedBitmap);
        percentLabel.setText("100%");
        findViewById(R.id.brightness_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndPreview();
            }
        });
    }

    /**
     * A copy of the bitmap under black at the given alpha: 0 keeps it, 255 makes it black.
     */
    public Bitmap applyBrightness(Bitmap bitmap, int darkness) {
        // Darkens a mutable ARGB_8888 copy, so sourceBitmap never changes; a darkness of 128 lays
        // black at about half opacity.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(Color.argb(darkness, 0, 0, 0));
        return result;
    }

    public void saveAndPreview() {
        File directory = getDir("custom_themes", MODE_PRIVATE);
        try (FileOutputStream stream = new FileOutputStream(new File(directory, "custom_theme.jpeg"))) {
            // Written as custom_theme.jpeg at quality 90 in the private custom_themes directory. A
            // failed write leaves the user on this screen.
            adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // These statics must be set before startActivity so the preview finds them. The preview
        // receives the directory, not the file path.
        PreviewThemeActivity.customImageThemePath = directory.getAbsolutePath();
        PreviewThemeActivity.themeValue = themeValue;
        PreviewThemeActivity.customizationEnabled = true;
        startActivity(new Intent(this, PreviewThemeActivity.class));
        finish();
    }
}
