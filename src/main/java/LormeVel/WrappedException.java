package LormeVel;

/**
 * An unchecked wrapper of a component error that reaches the caller.
 */
public class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
