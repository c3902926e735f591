package it.ixdevex.exception;

/**
 * Thrown by {@code AppContext.start} when a start check fails; nothing has been registered then.
 */
public class ReportException extends Exception {

    /**
     * The message is fixed and does not name the failing check.
     */
    public ReportException() {
        super("TTracer start checks failed");
    }
}
