/*
 * Turns a tap on a span of text into an accessibility action: onClick packs spanId into a Bundle
 * and has the host node perform actionId with it.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class EmojiAccessibilitySpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat host;
    public final int actionId;

    public EmojiAccessibilitySpan(int spanId, AccessibilityNodeInfoCompat host, int actionId) {
        this.spanId = spanId;
        this.host = host;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget) {
        // Each tap builds a fresh Bundle, so no arguments carry over between clicks.
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        AccessibilityNodeInfoCompat host = this.host;
        host.performAction(actionId, args);
    }
}
