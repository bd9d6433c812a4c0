/*
 * Carries one candidate position so that a scroll of the service's candidate list to it can be
 * posted as a Runnable and run later.
 */
package scroll;

import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;

public class ScrollToPositionRunnable implements Runnable {
    public final DreamKeyboardService service;
    public final int position;

    public ScrollToPositionRunnable(DreamKeyboardService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void run() {
        service.scrollCandidatesTo(position);
    }
}
