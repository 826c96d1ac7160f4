package LormeVel;

/**
 * The BZip2 coder, which takes no properties; the codec itself is not part of this library.
 */
class BZip2Coder extends CoderBase {
    public BZip2Coder(boolean encode) {
        super(262658L);
        setName(encode ? "BZip2 encoder" : "BZip2 decoder");
    }

    @Override
    public void initialize() {
        setMainEntry(0, new MainEntry(0));
        setAuxEntry(0, new AuxEntry(0, 0));
    }
}
