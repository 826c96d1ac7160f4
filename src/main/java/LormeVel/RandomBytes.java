/*
 * Returns new arrays of the requested length, filled from one SecureRandom that all calls share.
 */
package LormeVel;

import java.security.SecureRandom;

/**
 * Cryptographically strong random bytes.
 */
final class RandomBytes {
    private static final SecureRandom random = new SecureRandom();

    private RandomBytes() {
    }

    public static byte[] generate(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}
