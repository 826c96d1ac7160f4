package LormeVel;

/**
 * The LZMA2 coder (decoder); the codec itself is not part of this library.
 */
class Lzma2Decoder extends CoderBase {
    private byte[] properties = new byte[0];

    public Lzma2Decoder() {
        super(33L);
    }

    @Override
    public void setProperties(byte[] properties) {
        this.properties = properties == null ? new byte[0] : properties;
    }

    /**
     * One main entry; the aux entry requires 1 property bytes, and has as many as were given.
     */
    @Override
    public void initialize() {
        setMainEntry(0, new MainEntry(0));
        setAuxEntry(0, new AuxEntry(1, this.properties.length));
    }
}
