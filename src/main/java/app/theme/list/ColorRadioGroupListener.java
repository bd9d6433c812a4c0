/*
 * Shows, in the preview activity's shared color seek bar, the stored color of whichever target the
 * checked radio button names: key labels, secondary labels, candidate icons or enter key.
 */
package app.theme.list;

import android.widget.RadioGroup;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.PreviewThemeActivity;

/**
 * Routes the shared color picker to the currently selected color target.
 */
public class ColorRadioGroupListener implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Owning preview activity.
     */
    public final PreviewThemeActivity activity;

    /**
     * Creates a new radio-group listener.
     *
     * @param activity owning preview activity
     */
    public ColorRadioGroupListener(PreviewThemeActivity activity)
    {
        // Only the reference is kept; the color fields are read at each check change, so the bar
        // gets their current values.
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any other id, including -1 when the group's check is cleared, matches no branch and
        // leaves the seek bar unchanged.
        if (checkedId == R.id.keyboard_key_labels_btn)
        {
            activity.colorSeekBar.setColor(activity.keyLabelsColor);
        }
        else if (checkedId == R.id.keyboard_secondary_labels_btn)
        {
            activity.colorSeekBar.setColor(activity.secondaryLabelsColor);
        }
        else if (checkedId == R.id.keyboard_candidate_icons_btn)
        {
            activity.colorSeekBar.setColor(activity.candidateIconsColor);
        }
        else if (checkedId == R.id.keyboard_enter_key_btn)
        {
            activity.colorSeekBar.setColor(activity.enterKeyColor);
        }
    }
}
