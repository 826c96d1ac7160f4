package LormeVel;

/**
 * Implements storage for byte list
 * 
 */
class ByteArrayList extends ObjectList {
    /**
     * Throws ClassCastException when the item at pos is not a byte array.
     */
    public byte[] get(int pos) {

        return (byte[]) items.get(pos);

    }
}
