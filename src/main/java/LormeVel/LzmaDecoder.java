package LormeVel;

/**
 * The LZMA decoder coder; the codec itself is not part of this library.
 */
class LzmaDecoder extends PropertyCoder {
    public LzmaDecoder() {
        super(196865L, 5);
    }
}
