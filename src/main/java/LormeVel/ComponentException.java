package LormeVel;

/**
 * An error of an archive component, with its code.
 */
public class ComponentException extends RuntimeException {
    private final int code;

    public ComponentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ComponentException(Exception cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() {
        return this.code;
    }
}
