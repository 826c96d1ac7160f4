package LormeVel;

/**
 * The LZMA coder (decoder); the codec itself is not part of this library.
 */
class LzmaDecoder extends CoderBase {
    private byte[] properties = new byte[0];

    public LzmaDecoder() {
        super(196865L);
    }

    @Override
    public void setProperties(byte[] properties) {
        this.properties = properties == null ? new byte[0] : properties;
    }

    /**
     * One main entry; the aux entry requires 5 property bytes, and has as many as were given.
     */
    @Override
    public void initialize() {
        setMainEntry(0, new MainEntry(0));
        setAuxEntry(0, new AuxEntry(5, this.properties.length));
    }
}
