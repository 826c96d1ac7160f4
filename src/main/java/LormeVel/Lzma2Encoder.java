package LormeVel;

/**
 * The LZMA2 encoder coder; the codec itself is not part of this library.
 */
class Lzma2Encoder extends PropertyCoder {
    public Lzma2Encoder() {
        super(33L, 1);
    }
}
