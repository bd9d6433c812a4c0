/*
 * A mutable holder for a LifecycleTracker, so the tracker it points to can be swapped later.
 */
package measurement;

/**
 * Holds the lifecycle tracker that lifecycle events are handed to.
 */
public class LifecycleHolder {
    public LifecycleTracker tracker;

    public LifecycleHolder(LifecycleTracker tracker) {
        this.tracker = tracker;
    }
}
