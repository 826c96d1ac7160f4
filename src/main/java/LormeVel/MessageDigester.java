/*
 * Hashes data with SHA-1 or SHA-256 and can give the result as base64 text. The calls must come in
 * order: setAlgorithm, then any number of update calls, then computeHash, then getHashValue.
 * setEncoded must be called before computeHash to have any effect.
 */
package LormeVel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Computes a hash of data: algorithm 0 is SHA-1, 2 is SHA-256. When encoded, the hash value is
 * given as base64 text.
 */
class MessageDigester {
    /**
     * This stays null until setAlgorithm succeeds, so update and computeHash need setAlgorithm
     * first.
     */
    private MessageDigest digest;
    private boolean encoded;
    private byte[] hashValue;

    public void setAlgorithm(int algorithm) throws CoreException {
        // Only codes 0 and 2 are mapped. For example, setAlgorithm(1) gives no name and throws.
        String name = algorithm == 0 ? "SHA-1" : algorithm == 2 ? "SHA-256" : null;
        if (name == null) {
            throw new CoreException("Unsupported hash algorithm " + algorithm + ".");
        }
        try {
            this.digest = MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            throw new CoreException(e.getMessage());
        }
    }

    public void update(byte[] data, int offset, int length) {
        this.digest.update(data, offset, length);
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    /**
     * MessageDigest.digest also resets the digest, so later update calls begin a fresh hash.
     */
    public void computeHash() {
        byte[] hash = this.digest.digest();
        // The encoded flag is read only here. A 32-byte SHA-256 hash becomes 44 bytes of base64
        // text.
        this.hashValue = this.encoded ? Base64.getEncoder().encode(hash) : hash;
    }

    /**
     * Returns null until computeHash has run.
     */
    public byte[] getHashValue() {
        return this.hashValue;
    }
}
