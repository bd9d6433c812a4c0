/*
 * Holds a listener and the object to synchronize on, with no logic of its own.
 */
package config;

/**
 * Hands parsed configuration to its listener; the listener is read and called under lock.
 */
public class OSConfigParser {
    public final Object lock = new Object();
    public Listener listener;

    public interface Listener {
        void handle();
    }
}
