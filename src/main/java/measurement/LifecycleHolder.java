package measurement;

/**
 * Holds the lifecycle tracker that lifecycle events are handed to.
 */
public class LifecycleHolder {
    public LifecycleTracker b;

    public LifecycleHolder(LifecycleTracker tracker) {
        this.b = tracker;
    }
}
