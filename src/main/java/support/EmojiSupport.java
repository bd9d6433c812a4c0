/*
 * Checks whether the device's fonts can draw an emoji by asking one shared Paint for a glyph.
 */
package support;

import android.graphics.Paint;

import androidx.core.graphics.PaintCompat;

public class EmojiSupport {
    public static final Paint paint = new Paint();

    /**
     * Whether the device's fonts have a glyph for the emoji.
     */
    public static boolean isSupported(String emoji) {
        return PaintCompat.hasGlyph(paint, emoji);
    }
}
