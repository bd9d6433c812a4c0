/*
 * Copies a screen's name, class and id into event params under the keys "_sn", "_sc" and "_si".
 */
package measurement;

import android.os.Bundle;

public class ScreenUtils {
    /**
     * Puts the screen's name, class and id into params; keys already there stay unless overwrite.
     */
    public static void putScreenInfo(MeasurementHost.Screen screen, Bundle params, boolean overwrite) {
        // A null screen adds nothing. Without overwrite, the presence of "_sc" alone is taken to
        // mean screen info is already there, and all three keys are left as they are.
        if (screen == null || (!overwrite && params.containsKey("_sc"))) {
            return;
        }
        params.putString("_sn", screen.name);
        params.putString("_sc", screen.className);
        params.putLong("_si", screen.id);
    }
}
