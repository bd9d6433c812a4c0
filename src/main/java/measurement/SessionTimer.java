package measurement;

import java.util.TimerTask;

/**
 * Times the engagement of a session: lastTime marks the start of the interval being measured.
 */
public class SessionTimer {
    public TimerTask pendingTask;
    public long lastTime;
    public long endTime = -1;
    public boolean engagementRecorded;

    /**
     * Ends the session at elapsedTime; with restart a new interval starts there.
     */
    public void finish(boolean restart, boolean recordEngagement, long elapsedTime) {
        endTime = elapsedTime;
        engagementRecorded = recordEngagement;
        if (restart) {
            lastTime = elapsedTime;
        }
    }
}
