package LormeVel;

/**
 * A value that writes its ASN.1 DER encoding, under its tag, to a {@link DerBuffer}.
 */
abstract class AsnEncodable {
    protected int tag;

    public abstract void encode(DerBuffer out) throws DriverException;
}
