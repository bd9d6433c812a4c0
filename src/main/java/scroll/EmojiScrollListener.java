/*
 * Scroll callback for the emoji grid. On every scroll event it reads the grid's first visible item
 * position and hands it to the keyboard service. It also passes the category bar's largest
 * horizontal offset, and the service's static helper decides which category to highlight and where
 * the bar should sit.
 */
package scroll;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;

/**
 * Highlights the emoji category at the top of the panel while it scrolls.
 */
public class EmojiScrollListener extends RecyclerView.OnScrollListener {
    public final DreamKeyboardService service;
    public final GridLayoutManager layoutManager;

    public EmojiScrollListener(DreamKeyboardService service, GridLayoutManager layoutManager) {
        this.service = service;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Past the first groups the category bar slides to its end, so the later buttons show.
        int scrollX = service.emojiCategoriesScroll.getChildAt(0).getWidth() - service.emojiCategoriesScroll.getWidth();
        // scrollX is the bar content's width minus the bar's visible width; for example 1200 − 720
        // = 480, the furthest the bar can scroll. getChildAt(0) is read on every event, so the
        // category bar must already hold its content child whenever the grid scrolls.
        DreamKeyboardService.updateEmojiCategoryForPosition(service, layoutManager.findFirstVisibleItemPosition(), scrollX);
    }
}
