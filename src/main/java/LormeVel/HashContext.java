/*
 * Wraps one SHA-256 MessageDigest in a public field that callers update and read directly; reset
 * clears it before a new hash.
 */
package LormeVel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The running SHA-256 hash of a state.
 */
class HashContext {
    public final MessageDigest digest;

    public HashContext() {
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // The checked lookup failure is rethrown as a CoreException with the same message.
            throw new CoreException(e.getMessage());
        }
    }

    public void reset() {
        this.digest.reset();
    }
}
