package app.theme.list;

import android.widget.CompoundButton;

import com.dream.inputmethod.sinhala.themes.PreviewThemeActivity;

/**
 * Reloads the keyboard preview when the toggle changes.
 */
public class PreviewToggleListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Owning preview activity.
     */
    public final PreviewThemeActivity activity;

    /**
     * Creates a new preview-toggle listener.
     *
     * @param activity owning preview activity
     */
    public PreviewToggleListener(PreviewThemeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The theme is reloaded on every toggle, with the new checked state passed through.
        activity.keyboardPreview.applyKeyTheme(PreviewThemeActivity.themeValue, isChecked);
        // The enter key color is applied after loadTheme so it is the last color set. A value of 0
        // is skipped, which leaves whatever loadTheme set.
        if (activity.enterKeyColor != 0)
        {
            activity.keyboardPreview.setEnterKeyColor(activity.enterKeyColor);
        }
    }
}
