package LormeVel;

/**
 * The AES256SHA256 coder; the codec itself is not part of this library.
 */
class AesCoder extends PropertyCoder {
    public AesCoder(boolean encode) {
        super(116459265L, 2);
        setName(encode ? "AES encoder" : "AES decoder");
    }
}
