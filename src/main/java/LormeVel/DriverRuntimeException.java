package LormeVel;

/**
 * An unchecked wrapper of a {@link DriverException}.
 */
public class DriverRuntimeException extends RuntimeException {
    public DriverRuntimeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
