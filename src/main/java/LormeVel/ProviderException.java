package LormeVel;

/**
 * An error of an OAuth provider while it builds a sign-in request.
 */
public class ProviderException extends Exception {
    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
