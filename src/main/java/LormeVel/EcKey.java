/*
 * Holds an elliptic-curve key in fixed-width byte forms. The constructor reads the curve name,
 * field width, private scalar and public point from a JCA KeyPair. getPublicKeyBytes then
 * serializes the point. hasPublicKey reports whether the pair had a public key, and
 * getPublicKeyBytes needs one.
 */
package LormeVel;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * An elliptic-curve key: its named curve, private key bytes and public point.
 */
class EcKey {
    public byte[] privateKey;
    private final String curveOid;
    private final BigInteger publicX;
    private final BigInteger publicY;
    private final int fieldBytes;

    public EcKey(KeyPair pair) throws GeneralSecurityException {
        ECPrivateKey priv = (ECPrivateKey) pair.getPrivate();
        ECParameterSpec spec = priv.getParams();
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(spec);
        this.curveOid = params.getParameterSpec(ECGenParameterSpec.class).getName();
        // The field size in bits is rounded up to whole bytes: 256 bits gives 32 and 521 gives 66.
        // The private key and both coordinates are padded to this width.
        this.fieldBytes = (spec.getCurve().getField().getFieldSize() + 7) / 8;
        this.privateKey = unsigned(priv.getS(), this.fieldBytes);
        ECPublicKey pub = (ECPublicKey) pair.getPublic();
        // A pair without a public key leaves both coordinates null.
        this.publicX = pub == null ? null : pub.getW().getAffineX();
        this.publicY = pub == null ? null : pub.getW().getAffineY();
    }

    public String getCurveOid() {
        return this.curveOid;
    }

    public boolean hasPublicKey() {
        return this.publicX != null;
    }

    /**
     * The public point: 02/03 and X when compressed, else 04, X and Y.
     */
    public byte[] getPublicKeyBytes(boolean compressed) {
        byte[] x = unsigned(this.publicX, this.fieldBytes);
        byte[] result = new byte[1 + x.length * (compressed ? 1 : 2)];
        // The compressed prefix is 3 when Y is odd and 2 when it is even.
        result[0] = (byte) (compressed ? (this.publicY.testBit(0) ? 3 : 2) : 4);
        System.arraycopy(x, 0, result, 1, x.length);
        if (!compressed) {
            System.arraycopy(unsigned(this.publicY, this.fieldBytes), 0, result, 1 + x.length, x.length);
        }
        return result;
    }

    /**
     * Right-aligns the big-endian bytes in a zero-filled array. A 33-byte value with BigInteger's
     * leading 0x00 sign byte becomes 32 bytes, and shorter values get leading zeros.
     */
    private static byte[] unsigned(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] result = new byte[length];
        int copy = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - copy, result, length - copy, copy);
        return result;
    }
}
