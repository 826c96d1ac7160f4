/*
 * Fixes a CipherTransform to encryption; every other constructor argument is passed on unchanged.
 */
package LormeVel;

import javax.crypto.Cipher;

/**
 * Encrypts with Blowfish.
 */
class BlockEncryptor extends CipherTransform {
    public BlockEncryptor(byte[] key, byte[] iv, int mode, int padding, int blockBits) throws CryptoException {
        super(Cipher.ENCRYPT_MODE, key, iv, mode, padding, blockBits);
    }
}
