/*
 * Shows the current tip in the home screen's switcher, advances the activity's tipIndex, and
 * re-posts itself to the activity's handler every five seconds.
 */
package helpers;

import com.dream.inputmethod.sinhala.home.HomeActivity;

/**
 * Shows the next keyboard tip on the home screen, then comes back for the one after it.
 */
public class TipsRunnable implements Runnable {
    public static final long TIP_DELAY = 5000L;

    public final HomeActivity activity;
    public final String[] tips;

    public TipsRunnable(HomeActivity activity, String[] tips) {
        this.activity = activity;
        this.tips = tips;
    }

    @Override
    public void run() {
        activity.tipsSwitcher.setText(tips[activity.tipIndex]);
        // Wraps around with modulo, so after the last tip the first one comes back. The index
        // lives on the activity, which lets a new runnable continue where the old one stopped.
        activity.tipIndex = (activity.tipIndex + 1) % tips.length;
        // It keeps re-posting itself until it is removed from the handler.
        activity.handler.postDelayed(this, TIP_DELAY);
    }
}
