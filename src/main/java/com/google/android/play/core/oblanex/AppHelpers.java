/*
 * Shared helpers: a status check, opening a link with a toast fallback, and label colours chosen
 * by the brightness of a theme string. brightness parses the first colour after the last ':' of a
 * "color_theme:" or "gradient_theme:" value and returns -1 for other themes. The light and dark
 * checks threshold that value, and the label colour methods use the light checks to pick between
 * two colour resources.
 */
package com.google.android.play.core.oblanex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import app.util.RuntimeUtils;

import com.dream.inputmethod.sinhala.R;

/**
 * The app's shared helpers: session states, links, and the look of a theme value
 * ("color_theme:#RRGGBB", "gradient_theme:#..,#..", "special_theme:RGB", ...).
 */
public class AppHelpers {
    /**
     * Whether a session status is terminal: 4, 5 or 6.
     */
    public static boolean isTerminalStatus(int status) {
        return status == 4 || status == 5 || status == 6;
    }

    /**
     * Opens the link in the app that handles it, or says that none does.
     */
    public static void openLink(Context context, String url) {
        try {
            // When no installed app handles the Intent, startActivity throws
            // ActivityNotFoundException, and a short toast reports it instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            RuntimeUtils.showToast(context, context.getString(R.string.activity_not_found_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Brightness (0..1) of the first colour of a colour or gradient theme with the given prefix,
     * or -1 for any other theme.
     */
    public static double brightness(String theme, String prefix) {
        if (theme == null || !theme.startsWith(prefix)) {
            return -1;
        }
        // Takes the text after the last ':' and keeps the first comma-separated colour. Example:
        // "gradient_theme:#FFFFFF,#000000" gives "#FFFFFF". Color.parseColor throws
        // IllegalArgumentException on text it can't parse, and nothing here catches it.
        int color = Color.parseColor(theme.substring(theme.lastIndexOf(':') + 1).split(",")[0]);
        // Weighted luma, divided by 255 to give 0..1. Example: #808080 gives 128/255, about 0.502,
        // which counts as light (> 0.5).
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    /** A light colour theme: its keys need dark labels. */
    public static boolean isLightColorTheme(String theme) {
        return brightness(theme, "color_theme:") > 0.5;
    }

    /** A dark colour theme, near black. */
    public static boolean isDarkColorTheme(String theme) {
        double brightness = brightness(theme, "color_theme:");
        // The >= 0 check excludes the -1 returned for themes that aren't colour themes.
        return brightness >= 0 && brightness < 0.2;
    }

    /** A gradient theme that starts light. */
    public static boolean isLightGradientTheme(String theme) {
        return brightness(theme, "gradient_theme:") > 0.5;
    }

    /** The special RGB theme. */
    public static boolean isRgbTheme(String theme) {
        // Uses contains rather than equals, so any special theme with ":RGB" in it matches.
        return theme != null && theme.startsWith("special_theme:") && theme.contains(":RGB");
    }

    /** Key label colour for the theme. */
    public static int keyLabelColor(Context context, String theme) {
        // Light colour themes and light gradient themes share the dark label colour. Every other
        // theme, including null, gets the default label colour.
        return context.getColor(isLightColorTheme(theme) || isLightGradientTheme(theme) ? R.color.key_label_color_light_theme : R.color.key_label_color);
    }

    /** Secondary (hint) label colour for the theme. */
    public static int secondaryKeyLabelColor(Context context, String theme) {
        return context.getColor(isLightColorTheme(theme) || isLightGradientTheme(theme) ? R.color.secondary_key_label_color_light_theme
                : R.color.secondary_key_label_color);
    }
}
