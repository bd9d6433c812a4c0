/*
 * Pairs a fixed session id with a nested State made of a status, a pack name and a version.
 */
package oblanex.service;

/**
 * A session and its state: status, pack name and version.
 */
public class SessionRecord {
    public final int sessionId;
    public final State state;

    public SessionRecord(int sessionId, int status, String name, long version) {
        this.sessionId = sessionId;
        this.state = new State(status, name, version);
    }

    public static class State {
        /**
         * The only mutable part of a record, so a session's status can change while its id, name
         * and version stay fixed.
         */
        public int status;
        public final String name;
        public final long version;

        public State(int status, String name, long version) {
            this.status = status;
            this.name = name;
            this.version = version;
        }
    }
}
