/*
 * Fixes a CipherTransform to decryption; every other constructor argument is passed on unchanged.
 */
package LormeVel;

import javax.crypto.Cipher;

/**
 * Decrypts with Blowfish.
 */
class BlockDecryptor extends CipherTransform {
    public BlockDecryptor(byte[] key, byte[] iv, int mode, int padding, int blockBits) throws CryptoException {
        super(Cipher.DECRYPT_MODE, key, iv, mode, padding, blockBits);
    }
}
