/*
 * Shows a preference dialog where the SeekBarDialogPreference's shared seek bar sets a
 * whole-number value, shown as a text label with an optional suffix. The value is saved back to
 * the preference only when the dialog closes with a positive result. onBindDialogView loads the
 * bar from the stored progress, its change listener keeps the label in step, and the plus, equals
 * and minus keys move the same bar. With zeroIsOne set, zero is shown and settled as 1, and
 * releasing the bar plays a vibration preview.
 */
package app.seekbar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.settings.SeekBarDialogPreference;

import java.util.Objects;

public class SeekBarValueDialog extends PreferenceDialogFragmentCompat {

    public SeekBar seekBar;
    /**
     * Appended to the shown number; with the default empty suffix, progress 25 shows as "25".
     */
    public String valueSuffix = "";
    // When set, a progress of 0 is treated as 1 and releasing the bar vibrates for that many milliseconds
    public boolean zeroIsOne = false;

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        final TextView valueText = (TextView) view.findViewById(R.id.seek_bar_value);

        seekBar = getSeekBarPreference().seekBar;
        seekBar.setProgress(getSeekBarPreference().progress);
        // The first label shows the raw stored progress; the zeroIsOne mapping applies from the
        // first change onward.
        valueText.setText(seekBar.getProgress() + valueSuffix);

        // Move the preference's shared seek bar into this dialog's container
        if (seekBar.getParent() != view) {
            // A view can have only one parent, so the bar is detached from its previous container
            // before being added here.
            if (seekBar.getParent() != null)
                ((ViewGroup) seekBar.getParent()).removeView(seekBar);
            final ViewGroup container = view.findViewById(R.id.sbp_seekbar_container);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            if (container != null)
                container.addView(seekBar, -1, -2);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With zeroIsOne, dragging to the left end reads 1 rather than 0.
                int p = zeroIsOne && progress == 0 ? 1 : progress;
                valueText.setText(p + valueSuffix);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (zeroIsOne) {
                    // A drag ending at 0 is moved to 1, which also re-runs onProgressChanged, so
                    // that release is stored as 1.
                    int p = seekBar.getProgress();
                    if (p == 0) {
                        seekBar.setProgress(1);
                        p = 1;
                    }
                    final Vibrator v = (Vibrator) requireContext().getSystemService(
                            Context.VIBRATOR_SERVICE);
                    // VibrationEffect exists from API 26, and its -1 amplitude is the default
                    // amplitude; older versions use the duration-only call. A value of 40 vibrates
                    // for 40 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(p, -1));
                    } else {
                        v.vibrate(p);
                    }
                }
            }
        });
    }

    @Override
    public void onDialogClosed(boolean which) {
        // true only for the positive button; cancelling leaves the stored progress as it was.
        if (which) {
            int progress = seekBar.getProgress();
            SeekBarDialogPreference pref = getSeekBarPreference();
            Objects.requireNonNull(pref).setProgress(progress);
        }
    }

    public final SeekBarDialogPreference getSeekBarPreference() {
        return (SeekBarDialogPreference) getPreference();
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Plus/equals keys step the bar up, minus steps it down
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Handles every action except ACTION_UP, so a held key keeps stepping; returning
                // true consumes the key.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_PLUS) {
                        seekBar.setProgress(seekBar.getProgress() + 1);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_EQUALS) {
                        seekBar.setProgress(seekBar.getProgress() + 1);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MINUS) {
                        seekBar.setProgress(seekBar.getProgress() - 1);
                        return true;
                    }
                }
                return false;
            }
        };

        // Set the key listener to the dialog
        builder.setOnKeyListener(keyListener);
    }
}
