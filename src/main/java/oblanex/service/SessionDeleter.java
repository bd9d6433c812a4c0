/*
 * Runs one of two actions on a stored session, chosen by which constructor built it. One sets the
 * session record's status to 5. The other deletes the session's directories, but only after
 * checking that the record is in a terminal status, and otherwise throws.
 */
package oblanex.service;

public final class SessionDeleter implements Executable {
    public final SessionStore store;
    public final int sessionId;
    // 0 deletes the session's files, 1 only sets the session status to 5.
    public final int kind;

    public SessionDeleter(SessionStore store, int sessionId) {
        this.kind = 0;
        this.store = store;
        this.sessionId = sessionId;
    }

    /**
     * The byte-array marker only selects kind 1; its contents are ignored.
     */
    public SessionDeleter(SessionStore store, int sessionId, byte[] marker) {
        this.kind = 1;
        this.store = store;
        this.sessionId = sessionId;
    }

    @Override
    public final Object execute() {
        if (this.kind != 0) {
            this.store.getSessionRecord(this.sessionId).state.status = 5;
            return null;
        }
        SessionStore sessionStore = this.store;
        int id = this.sessionId;
        SessionRecord record = sessionStore.getSessionRecord(id);
        // A session that is not in a terminal status is refused before any file is touched.
        if (com.google.android.play.core.oblanex.AppHelpers.isTerminalStatus(record.state.status)) {
            FileStore fileStore = sessionStore.fileStore;
            String name = record.state.name;
            int recordId = record.sessionId;
            long version = record.state.version;
            // Each directory is checked for existence first, so a missing directory skips the
            // delete call.
            if (fileStore.getSessionDir(name, recordId, version).exists()) {
                FileStore.deleteRecursively(fileStore.getSessionDir(record.state.name, record.sessionId, record.state.version));
            }
            int status = record.state.status;
            // The staging directory is removed only for statuses 5 and 6; other terminal statuses
            // keep it.
            if (status == 5 || status == 6) {
                if (fileStore.getStagingDir(record.state.name, record.sessionId, record.state.version).exists()) {
                    FileStore.deleteRecursively(fileStore.getStagingDir(record.state.name, record.sessionId, record.state.version));
                }
            }
            return null;
        }
        throw new SessionStateException(String.format("Could not safely delete session %d because it is not in a terminal state.", new Object[]{Integer.valueOf(id)}), id);
    }
}
