package LormeVel;

/**
 * The Deflate coder, which takes no properties; the codec itself is not part of this library.
 */
class DeflateCoder extends CoderBase {
    public DeflateCoder(boolean encode) {
        super(262408L);
        setName(encode ? "Deflate encoder" : "Deflate decoder");
    }

    @Override
    public void initialize() {
        setMainEntry(0, new MainEntry(0));
        setAuxEntry(0, new AuxEntry(0, 0));
    }
}
