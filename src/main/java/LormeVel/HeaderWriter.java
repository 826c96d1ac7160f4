/*
 * Builds a record with tag 41 and flags 192, storing a string in field 0 and a long in field 1.
 */
package LormeVel;

class HeaderWriter extends RecordBuilder {
    public HeaderWriter() {
        setTag(encodeTag(41L));
        setFlags(192);
    }

    public void writeString(String value) {
        setField(encodeString(value), 0);
    }

    public void writeLong(long value) {
        setField(encodeLong(value), 1);
    }
}
