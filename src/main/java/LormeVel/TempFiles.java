package LormeVel;

/**
 * Where the driver keeps temporary files.
 */
final class TempFiles {
    private TempFiles() {
    }

    public static String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }
}
