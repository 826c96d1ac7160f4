package LormeVel;

/**
 * The description of a cipher: its key, block, salt and IV sizes, its mode and padding,
 * and the IV and salt in use.
 * Mode 0 is ECB and 1 is CBC; padding 0 is none and 1 is PKCS#5.
 */
public abstract class CipherSpecBase {
    protected SizeRange[] keySizes;
    protected SizeRange[] blockSizes;
    protected int saltBits;
    protected int blockBits;
    protected int ivBits;
    protected int mode;
    protected int padding;
    protected byte[] iv;
    protected byte[] salt;

    public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract void generateIv() throws CryptoException;

    public abstract void generateSalt() throws CryptoException;

    public void setIv(byte[] iv) throws CryptoException {
        this.iv = iv;
    }

    public void setSalt(byte[] salt) throws CryptoException {
        this.salt = salt;
    }

    /**
     * Refuses a key whose size in bits is in none of the cipher's key sizes.
     */
    public void checkKey(byte[] key) throws CryptoException {
        int bits = key == null ? 0 : key.length * 8;
        for (SizeRange range : this.keySizes) {
            if (range.contains(bits)) {
                return;
            }
        }
        throw new CryptoException("Invalid key size: " + bits + " bits.");
    }
}
