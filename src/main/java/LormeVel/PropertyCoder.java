package LormeVel;

/**
 * A coder that takes properties from the archive (LZMA, LZMA2, filters, AES): its aux entry
 * requires a number of property bytes and has as many as were given.
 */
abstract class PropertyCoder extends CoderBase {
    private final int requiredBytes;
    private byte[] properties = new byte[0];

    protected PropertyCoder(long id, int requiredBytes) {
        super(id);
        this.requiredBytes = requiredBytes;
    }

    protected PropertyCoder(CoderInfo coderinfo, int requiredBytes) {
        super(coderinfo);
        this.requiredBytes = requiredBytes;
    }

    @Override
    public void setProperties(byte[] properties) {
        this.properties = properties == null ? new byte[0] : properties;
    }

    @Override
    public void initialize() {
        setMainEntry(0, new MainEntry(0));
        setAuxEntry(0, new AuxEntry(this.requiredBytes, this.properties.length));
    }
}
