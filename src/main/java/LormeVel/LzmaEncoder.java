package LormeVel;

/**
 * The LZMA encoder coder; the codec itself is not part of this library.
 */
class LzmaEncoder extends PropertyCoder {
    public LzmaEncoder() {
        super(196865L, 5);
    }
}
