package LormeVel;

/**
 * The Copy (stored) coder, which takes no properties; the codec itself is not part of this library.
 */
class CopyCoder extends CoderBase {
    public CopyCoder() {
        super(0L);
    }

    @Override
    public void initialize() {
        setMainEntry(0, new MainEntry(0));
        setAuxEntry(0, new AuxEntry(0, 0));
    }
}
