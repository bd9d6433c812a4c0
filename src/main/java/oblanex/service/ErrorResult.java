/*
 * Unchecked exception for a failed session call, keeping the error code and session id as public
 * fields; only the code goes into the message.
 */
package oblanex.service;

/**
 * A failed session call, with the error code the service reported.
 */
public class ErrorResult extends RuntimeException {
    public final int errorCode;
    public final int sessionId;

    public ErrorResult(int errorCode, int sessionId) {
        super("Session call failed with error code " + errorCode);
        this.errorCode = errorCode;
        this.sessionId = sessionId;
    }
}
