/*
 * Routes each color picked on the seek bar to one of four preview targets, chosen by which button
 * in the radio group is checked. A matched target gets its color field on the activity set and the
 * preview keyboard recolored in the same step, so what is shown and what is later saved stay
 * equal.
 */
package com.dream.inputmethod.sinhala.themes;

import android.view.View;
import android.widget.RadioGroup;

import com.dream.inputmethod.sinhala.R;

import java.util.Objects;

public class PreviewColorChangeListener implements ColorSeekBar.OnColorChangeListener {

    public final RadioGroup radioGroup;
    public final PreviewThemeActivity activity;

    /**
     * Both references are kept for the listener's lifetime, and the group is read anew on every
     * color change, so switching buttons retargets later picks.
     */
    public PreviewColorChangeListener(PreviewThemeActivity activity, RadioGroup radioGroup) {
        this.activity = activity;
        this.radioGroup = radioGroup;
    }

    @Override
    public void onColorChangeListener(int color) {
        View view = null;
        int checkedRadioButtonId = this.radioGroup.getCheckedRadioButtonId();
        // -1 means no button is checked; then view stays null. The key-labels check comes first
        // and returns early.
        // The picked color is also kept on the activity, which saves it when the theme is applied.
        if (checkedRadioButtonId != -1 && (view = (View) Objects.requireNonNull(this.activity.findViewById(checkedRadioButtonId))) == this.activity.findViewById(R.id.keyboard_key_labels_btn)) {
            this.activity.keyLabelsColor = color;
            this.activity.keyboardPreview.setPrimaryKeysLabelColor(color);
            return;
        }
        // If the checked button matches none of the four ids, the color is neither stored nor
        // previewed.
        if (view == this.activity.findViewById(R.id.keyboard_secondary_labels_btn)) {
            this.activity.secondaryLabelsColor = color;
            this.activity.keyboardPreview.setSecondaryKeysLabelColor(color);
        } else if (view == this.activity.findViewById(R.id.keyboard_candidate_icons_btn)) {
            this.activity.candidateIconsColor = color;
            this.activity.keyboardPreview.setTertiaryKeysLabelColor(color);
        } else if (view == this.activity.findViewById(R.id.keyboard_enter_key_btn)) {
            this.activity.enterKeyColor = color;
            this.activity.keyboardPreview.setEnterKeyColor(color);
        }
    }
}
