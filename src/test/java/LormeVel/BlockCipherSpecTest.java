package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class BlockCipherSpecTest {
    private static final byte[] DATA = "the quick brown fox jumps".getBytes(StandardCharsets.UTF_8);

    @Test
    void decryptsWithTheSameKeyAndIv() throws Exception {
        BlockCipherSpec spec = new BlockCipherSpec();
        byte[] key = RandomBytes.generate(16);
        spec.checkKey(key);
        spec.generateIv();

        byte[] encrypted = spec.createEncryptor(key, spec.iv).transform(DATA);
        assertFalse(Arrays.equals(DATA, Arrays.copyOf(encrypted, DATA.length)));
        assertArrayEquals(DATA, spec.createDecryptor(key, spec.iv).transform(encrypted));

        byte[] wrongKey = key.clone();
        wrongKey[0] ^= 1;
        byte[] wrong;
        try {
            wrong = spec.createDecryptor(wrongKey, spec.iv).transform(encrypted);
        } catch (CryptoException e) {
            wrong = null;
        }
        assertFalse(Arrays.equals(DATA, wrong));
    }

    @Test
    void refusesKeyOutsideKeySizes() throws Exception {
        BlockCipherSpec spec = new BlockCipherSpec();
        assertThrows(CryptoException.class, () -> spec.checkKey(new byte[8]));
        assertThrows(CryptoException.class, () -> spec.checkKey(new byte[57]));
        spec.checkKey(new byte[56]);
    }
}
