/*
 * Tracks the app's lifecycle for a MeasurementHost. It creates its SessionTimer lazily, so
 * prepare() has to be called before sessionTimer is used.
 */
package measurement;

/**
 * Follows the app's lifecycle for the measurement host.
 */
public class LifecycleTracker {
    public final MeasurementHost host;
    public SessionTimer sessionTimer;

    public LifecycleTracker(MeasurementHost host) {
        this.host = host;
    }

    /**
     * Makes sure a session timer is there before it is used.
     */
    public void prepare() {
        // Calling it more than once keeps the first timer.
        if (sessionTimer == null) {
            sessionTimer = new SessionTimer();
        }
    }
}
