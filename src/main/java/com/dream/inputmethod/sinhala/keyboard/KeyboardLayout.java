/*
 * Multiplies each key's y and height, and the total height, by heightScale, leaving widths and x
 * positions as loaded. setImeOptions relabels the enter key for the editor's action.
 */
package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import com.dream.inputmethod.sinhala.R;

/**
 * A keyboard whose key heights and rows are scaled by the keyboard height setting, with an enter
 * key that follows the editor's action.
 */
public class KeyboardLayout extends Keyboard {

    public android.graphics.drawable.Drawable enterIcon;

    public KeyboardLayout(Context context, int xmlLayoutResId, int modeId, float heightScale) {
        super(context, xmlLayoutResId, modeId);
        for (Key key : keys) {
            // Scaling y along with height keeps rows stacked without gaps: at 1.2, a key at y 100
            // with height 50 becomes y 120 with height 60. Each value is rounded on its own, so a
            // pixel of drift is possible.
            key.y = Math.round(key.y * heightScale);
            key.height = Math.round(key.height * heightScale);
        }
        height = Math.round(height * heightScale);
    }

    /**
     * Labels the enter key (code 10) with the editor's action, or gives it the return icon.
     */
    public void setImeOptions(Context context, int imeOptions) {
        Resources resources = context.getResources();
        for (Key key : keys) {
            if (key.codes[0] != 10) {
                continue;
            }
            // Saves the original icon on the first call, so a later call without a label can
            // restore it after a label replaced it.
            if (enterIcon == null) {
                enterIcon = key.icon;
            }
            int label = 0;
            // The no-enter-action flag, or any action besides these five, leaves label at 0, which
            // restores the icon.
            if ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                switch (imeOptions & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_GO:
                        label = R.string.label_go_key;
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        label = R.string.label_next_key;
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        label = R.string.label_search_key;
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        label = R.string.label_send_key;
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        label = R.string.label_done_key;
                        break;
                }
            }
            if (label == 0) {
                key.label = null;
                key.icon = enterIcon;
            } else {
                key.label = resources.getString(label);
                key.icon = null;
            }
        }
    }
}
