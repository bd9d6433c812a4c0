/*
 * Unchecked exception that keeps the offending session id beside its message.
 */
package oblanex.service;

public class SessionStateException extends RuntimeException {
    public final int sessionId;

    public SessionStateException(String message, int sessionId) {
        super(message);
        this.sessionId = sessionId;
    }
}
