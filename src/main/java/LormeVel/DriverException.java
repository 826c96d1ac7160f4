package LormeVel;

/**
 * A checked error of a driver component.
 */
public class DriverException extends Exception {
    public DriverException(String message) {
        super(message);
    }
}
