package LormeVel;

/**
 * An {@link XmlaException} that reaches a caller who does not declare it.
 */
public class UncheckedXmlaException extends RuntimeException {
    public UncheckedXmlaException(XmlaException cause) {
        super(cause.getMessage(), cause);
    }
}
