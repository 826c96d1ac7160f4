/*
 * Describes a cipher with 64-bit blocks, a 64-bit salt and a 128-bit IV. It builds block
 * encryptors and decryptors from a key and IV, using the mode, padding and block size set here.
 * The generate methods fill the IV and salt with random bytes through the base class setters.
 */
package LormeVel;

public class BlockCipherSpec extends CipherSpecBase {
    public BlockCipherSpec() {
        this.keySizes = new SizeRange[]{
                new SizeRange(CryptoPolicy.legacyMode ? 32 : 112, 448, 1)
        };
        this.blockSizes = new SizeRange[]{
                new SizeRange(64, 64, 0)
        };
        this.saltBits = 64;
        this.blockBits = 64;
        this.ivBits = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlockDecryptor(key, iv, this.mode, this.padding, this.blockBits);
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlockEncryptor(key, iv, this.mode, this.padding, this.blockBits);
    }

    @Override
    public void generateIv() throws CryptoException {
        // A 128-bit IV gives 16 random bytes; the salt below gives 64 / 8 = 8 bytes.
        setIv(RandomBytes.generate(this.ivBits / 8));
    }

    @Override
    public void generateSalt() throws CryptoException {
        setSalt(RandomBytes.generate(this.saltBits / 8));
    }

    @Override
    public void setIv(byte[] iv) throws CryptoException {
        super.setIv(iv);
    }
}
