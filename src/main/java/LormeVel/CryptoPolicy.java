package LormeVel;

/**
 * Process-wide crypto settings.
 */
final class CryptoPolicy {
    /** When set, ciphers also accept the short keys of older releases. */
    public static boolean legacyMode = false;

    private CryptoPolicy() {
    }
}
