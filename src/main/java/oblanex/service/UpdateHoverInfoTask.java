/*
 * Holds a view and some text; update sets that text as the view's tooltip, which Android shows on
 * long-press or hover.
 */
package oblanex.service;

import android.view.View;

/**
 * Sets the text a view shows when hovered.
 */
public class UpdateHoverInfoTask {
    public final View view;
    public final CharSequence hoverInfo;

    public UpdateHoverInfoTask(View view, CharSequence hoverInfo) {
        this.view = view;
        this.hoverInfo = hoverInfo;
    }

    public void update() {
        view.setTooltipText(hoverInfo);
    }
}
