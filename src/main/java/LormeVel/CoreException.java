package LormeVel;

/**
 * An unchecked error of a driver component.
 */
public class CoreException extends RuntimeException {
    public CoreException(String message) {
        super(message);
    }
}
