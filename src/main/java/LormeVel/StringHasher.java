package LormeVel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A SHA-256 hash of text, as hexadecimal: a name that stands for the text (such as a file name).
 */
class StringHasher {
    private final MessageDigest digest;

    public StringHasher() {
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new CoreException(e.getMessage());
        }
    }

    public void update(String text) {
        this.digest.update(text.getBytes(StandardCharsets.UTF_8));
    }

    public String getHash() {
        StringBuilder hex = new StringBuilder();
        for (byte b : this.digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
