/*
 * Records the end of the engagement interval, and optionally starts a new one at the same time.
 */
package measurement;

import android.os.SystemClock;

import java.util.TimerTask;

/**
 * Times the engagement of a session: lastTime marks the start of the interval being measured.
 */
public class SessionTimer {
    /**
     * Pending while the app is in front: run, it ends the interval with its engagement and starts
     * the next. Going to the background cancels it.
     */
    public TimerTask pendingTask = new TimerTask() {
        @Override
        public void run() {
            // Elapsed realtime is used for the timestamp, the same clock that lastTime and endTime
            // are measured in.
            finish(true, true, SystemClock.elapsedRealtime());
        }
    };
    public long lastTime;
    /**
     * Stays -1 until finish is first called.
     */
    public long endTime = -1;
    public boolean engagementRecorded;

    /**
     * Ends the session at elapsedTime; with restart a new interval starts there.
     */
    public void finish(boolean restart, boolean recordEngagement, long elapsedTime) {
        endTime = elapsedTime;
        engagementRecorded = recordEngagement;
        if (restart) {
            // Without restart, lastTime keeps the old start, so a later interval is still measured
            // from there.
            lastTime = elapsedTime;
        }
    }
}
