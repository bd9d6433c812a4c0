/*
 * Holds two call counters, one for the main connection and one for the keep-alive connection, plus
 * a shared logger that formats its messages with String.format.
 */
package oblanex.service;

import android.util.Log;

/**
 * The two service connections that calls hold while they wait for a reply, and the log.
 */
public class AssetPackService {
    public static final Logger logger = new Logger("AssetPackService");

    public final Connection connection = new Connection();
    public final Connection keepAliveConnection = new Connection();

    /**
     * Counts the calls still waiting on the connection.
     */
    public static class Connection {
        public int pendingCalls;

        public void acquire() {
            pendingCalls++;
        }

        public void release() {
            // Never goes below zero, so a release without a matching acquire has no effect.
            if (pendingCalls > 0) {
                pendingCalls--;
            }
        }
    }

    public static class Logger {
        public final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void log(int priority, String format, Object[] args) {
            // String.format throws an IllegalFormatException if the format and args don't match.
            Log.println(priority, tag, String.format(format, args));
        }
    }
}
