/*
 * Checks whether this app's keyboard is both enabled in the system and the current default input
 * method.
 */
package common;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public class ActivationUtils {

    /**
     * Whether this keyboard is enabled in the system settings and is the selected input method.
     */
    public static boolean isKeyboardActivated(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        String selected = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // Only the first enabled input method from this package is compared. If no default is set,
        // selected is null and equals returns false.
        for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                return info.getId().equals(selected);
            }
        }
        return false;
    }
}
