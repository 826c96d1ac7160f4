package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import org.junit.jupiter.api.Test;

class AsnEncodingTest {
    private static byte[] encode(AsnEncodable value) throws Exception {
        DerBuffer out = new DerBuffer();
        value.encode(out);
        return out.getContent();
    }

    @Test
    void ecKeyEncodingLoadsAsPkcs8() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        EcPublicKeyEncoder encoder = new EcPublicKeyEncoder();
        encoder.ecKey = new EcKey(pair);

        ECPrivateKey loaded = (ECPrivateKey) KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(encode(encoder)));
        assertEquals(((ECPrivateKey) pair.getPrivate()).getS(), loaded.getS());
    }

    @Test
    void taggedPairAndHeaderMatchDer() throws Exception {
        byte[] content = {0x0C, 0x02, 'a', 'b', 0x02, 0x01, 0x05};
        byte[] pair = new byte[content.length + 2];
        pair[0] = (byte) 0xE8;
        pair[1] = 7;
        System.arraycopy(content, 0, pair, 2, content.length);
        assertArrayEquals(pair, encode(new TaggedPair("ab", 5L)));

        HeaderWriter header = new HeaderWriter();
        header.writeLong(5);
        header.writeString("ab");
        byte[] record = new byte[content.length + 3];
        record[0] = (byte) 0xFF;
        record[1] = 41;
        record[2] = 7;
        System.arraycopy(content, 0, record, 3, content.length);
        assertArrayEquals(record, encode(header));
    }
}
