package LormeVel;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Blowfish cipher set up for one direction; transform gives the data encrypted or decrypted.
 * The IV's first block is used (mode and padding as in {@link CipherSpecBase}).
 */
public abstract class CipherTransform {
    private final Cipher cipher;

    protected CipherTransform(int direction, byte[] key, byte[] iv, int mode, int padding, int blockBits)
            throws CryptoException {
        String name = "Blowfish/" + (mode == 1 ? "CBC" : "ECB") + "/" + (padding == 1 ? "PKCS5Padding" : "NoPadding");
        try {
            this.cipher = Cipher.getInstance(name);
            SecretKeySpec secret = new SecretKeySpec(key, "Blowfish");
            if (mode == 1) {
                this.cipher.init(direction, secret, new IvParameterSpec(iv, 0, blockBits / 8));
            } else {
                this.cipher.init(direction, secret);
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    public byte[] transform(byte[] data) throws CryptoException {
        try {
            return this.cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
