package com.google.android.play.core.oblanex;

/**
 * The app's shared helpers.
 */
public class a_2 {
    /**
     * Whether a session status is terminal: 4, 5 or 6.
     */
    public static boolean f(int status) {
        return status == 4 || status == 5 || status == 6;
    }
}
