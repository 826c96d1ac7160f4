package LormeVel;

/**
 * The AES256SHA256 coder; the codec itself is not part of this library.
 */
class AesCoder extends CoderBase {
    private byte[] properties = new byte[0];

    public AesCoder(boolean encode) {
        super(116459265L);
        setName(encode ? "AES encoder" : "AES decoder");
    }

    @Override
    public void setProperties(byte[] properties) {
        this.properties = properties == null ? new byte[0] : properties;
    }

    /**
     * One main entry; the aux entry requires 2 property bytes, and has as many as were given.
     */
    @Override
    public void initialize() {
        setMainEntry(0, new MainEntry(0));
        setAuxEntry(0, new AuxEntry(2, this.properties.length));
    }
}
