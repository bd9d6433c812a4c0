/*
 * Shows a preference dialog that previews emoji size: it borrows the SeekBarDialogPreference's
 * seek bar, scales a smiling-face preview from the bar's progress, and on a positive close writes
 * the progress back to the preference. onBindDialogView loads the stored progress into the bar
 * before attaching the listener. The plus, equals and minus keys move that same bar, so every
 * later size change goes through onProgressChanged.
 */
package app.seekbar;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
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

public class EmojiSizeDialog extends PreferenceDialogFragmentCompat {

    public SeekBar seekBar;

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The bar belongs to the preference and is reused each time the dialog opens; its progress
        // is reset from the stored value here, so a cancelled change does not carry over.
        seekBar = getSeekBarPreference().seekBar;
        seekBar.setProgress(getSeekBarPreference().progress);

        TextView emojiView = view.findViewById(R.id.seek_bar_value);
        emojiView.setText("\uD83D\uDE03"); // smiling face emoji as size preview
        emojiView.setTextColor(Color.WHITE);
        // Width and height both take the emoji item size, giving a square preview.
        int z = getResources().getDimensionPixelSize(R.dimen.emoji_item_size);
        emojiView.getLayoutParams().height = z;
        emojiView.getLayoutParams().width = z;
        final int textSize = getResources().getDimensionPixelSize(R.dimen.emoji_item_text_size);
        // Scale is progress times 0.02, so a stored progress of 50 shows the text at exactly its
        // base size; this first size uses the stored progress as is.
        emojiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * seekBar.getProgress() * 0.02f));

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
                // Progress 0 is read as 1 so the scale is never zero. Progress 30 gives 0.6, which
                // is raised to 0.8 with the bar snapped to 40. Progress 70 gives 1.4, which is cut
                // to 1.25 with the bar at 62. Each snap re-enters this listener once with an
                // in-range value.
                float p = 0.02f * (progress == 0 ? 1 : progress);
                // Keep the scale between 0.8 and 1.25
                if (p < 0.8) {
                    p = 0.8f;
                    seekBar.setProgress(40);
                } else if (p > 1.25) {
                    p = 1.25f;
                    seekBar.setProgress(62);
                }
                emojiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * p));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onDialogClosed(boolean which) {
        // which is true only for the positive button; a cancelled dialog leaves the stored
        // progress untouched.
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
                // true consumes the key, and other keys fall through to the dialog.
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
