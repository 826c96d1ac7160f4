package LormeVel;

/**
 * An error of a cipher: a refused key or IV, or data that does not decrypt.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
