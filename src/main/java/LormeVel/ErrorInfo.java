package LormeVel;

/**
 * The category, code and message of a driver error.
 */
public class ErrorInfo {
    public final ErrorCategory category;
    public final int code;
    public final String message;

    public ErrorInfo(ErrorCategory category, int code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }
}
