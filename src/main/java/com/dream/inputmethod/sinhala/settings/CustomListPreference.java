/*
 * Replaces ListPreference's click handling so the choice dialog is requested only through the
 * display listener held by the preference manager. Each constructor just forwards to
 * ListPreference.
 */
package com.dream.inputmethod.sinhala.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

/**
 * A ListPreference whose dialog is opened through the preference manager's display listener.
 */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * If the listener is null, nothing is shown.
     */
    @Override
    public void onClick() {

        // When a PreferenceFragmentCompat hosts this preference, it registers itself as this
        // listener and decides which dialog fragment to show.
        PreferenceManager.OnDisplayPreferenceDialogListener onDisplayPreferenceDialogListener = getPreferenceManager().getOnDisplayPreferenceDialogListener();

        if (onDisplayPreferenceDialogListener != null) {

            onDisplayPreferenceDialogListener.onDisplayPreferenceDialog(this);

        }

    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListPreference(Context context) {
        super(context);
    }

}
