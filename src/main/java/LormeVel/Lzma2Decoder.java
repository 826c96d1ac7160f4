package LormeVel;

/**
 * The LZMA2 decoder coder; the codec itself is not part of this library.
 */
class Lzma2Decoder extends PropertyCoder {
    public Lzma2Decoder() {
        super(33L, 1);
    }
}
