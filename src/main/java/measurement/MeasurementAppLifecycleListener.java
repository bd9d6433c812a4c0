/*
 * Immutable record of the app going to the background. It pairs the holder with the event time and
 * an elapsed-time reading.
 */
package measurement;

/**
 * The app going to the background: when it happened, as wall-clock and as elapsed time.
 */
public class MeasurementAppLifecycleListener {
    public final LifecycleHolder holder;
    public final long eventTime;
    /**
     * Elapsed time keeps counting regardless of wall-clock changes, unlike eventTime.
     */
    public final long elapsedTime;

    public MeasurementAppLifecycleListener(LifecycleHolder holder, long eventTime, long elapsedTime) {
        this.holder = holder;
        this.eventTime = eventTime;
        this.elapsedTime = elapsedTime;
    }
}
