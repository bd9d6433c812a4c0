/*
 * Saves the switch state under clipboard_state in the service's preferences, then connects or
 * disconnects the service's clip-changed listener on the system clipboard and sets the clipboard
 * panel title to match.
 */
package app.clipboard.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CompoundButton;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;

/**
 * The clipboard history switch: stores the choice and starts or stops listening to copies.
 */
public class ClipboardSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final DreamKeyboardService service;

    public ClipboardSwitchListener(DreamKeyboardService service) {
        this.service = service;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        service.preferences.edit().putBoolean("clipboard_state", isChecked).apply();
        ClipboardManager clipboardManager = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // Removing first on both branches means turning the switch on repeatedly still leaves at
        // most one registration of the service's listener.
        clipboardManager.removePrimaryClipChangedListener(service.clipChangedListener);
        if (isChecked) {
            clipboardManager.addPrimaryClipChangedListener(service.clipChangedListener);
            service.clipboardTitle.setText(R.string.clipboard_title_on);
        } else {
            service.clipboardTitle.setText(R.string.clipboard_title_off);
        }
    }
}
