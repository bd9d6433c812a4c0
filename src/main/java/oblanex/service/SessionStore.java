/*
 * Keeps the known sessions in an in-memory map keyed by id, next to the FileStore that locates
 * their directories.
 */
package oblanex.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The known sessions by id, and where their files are.
 */
public class SessionStore {
    public final FileStore fileStore;
    public final Map<Integer, SessionRecord> records = new HashMap<>();

    public SessionStore(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    public SessionRecord getSessionRecord(int sessionId) {
        SessionRecord record = records.get(sessionId);
        // A missing id throws SessionStateException instead of returning null, so a caller gets
        // either a record or an exception.
        if (record == null) {
            throw new SessionStateException("Unknown session " + sessionId, sessionId);
        }
        return record;
    }
}
