package app.theme.list;

import android.widget.SeekBar;

import com.dream.inputmethod.sinhala.themes.AdjustBrightnessActivity;

/**
 * Updates the brightness preview and value label while seeking.
 */
public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Host activity that owns the seek UI.
     */
    public final AdjustBrightnessActivity activity;

    /**
     * Creates a new seek-bar listener.
     *
     * @param activity owning activity
     */
    public BrightnessSeekListener(AdjustBrightnessActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Shows the new percentage and redraws the preview image for the slider position.
     *
     * @param seekBar current seek bar
     * @param progress current brightness percentage
     * @param fromUser whether the change came from the user
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        activity.percentLabel.setText(progress + "%");
        // Progress runs 0 to 100 and the passed value runs the other way: 0 gives 255, 50 gives
        // 255 - 127 = 128 (the cast drops the .5), and 100 gives 0.
        activity.adjustedBitmap = activity.applyBrightness(AdjustBrightnessActivity.sourceBitmap,
                255 - (int) (progress * 2.55));
        // The result is kept on the activity as well as shown, so the latest adjusted bitmap stays
        // reachable after seeking ends.
        activity.previewImage.setImageBitmap(activity.adjustedBitmap);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
