package LormeVel;

import java.util.Base64;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a licence: base64 of the IV (the cipher's IV size) followed by the Blowfish/CBC
 * ciphertext, with the key that is given.
 */
final class LicenseCipher {
    private LicenseCipher() {
    }

    public static byte[] decrypt(SecretKeySpec key, String encoded) throws CryptoException {
        BlockCipherSpec spec = new BlockCipherSpec();
        byte[] raw = key.getEncoded();
        spec.checkKey(raw);
        byte[] data = Base64.getDecoder().decode(encoded);
        int ivLength = spec.ivBits / 8;
        byte[] iv = new byte[ivLength];
        byte[] cipherText = new byte[data.length - ivLength];
        System.arraycopy(data, 0, iv, 0, ivLength);
        System.arraycopy(data, ivLength, cipherText, 0, cipherText.length);
        spec.setIv(iv);
        return spec.createDecryptor(raw, iv).transform(cipherText);
    }
}
