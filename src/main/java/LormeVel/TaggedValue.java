package LormeVel;

/**
 * Two values, encoded in order under a constructed tag of a tag class (0x40 application,
 * 0x80 context, 0xC0 private). A value is a String, a Number, a byte[] or an AsnEncodable.
 */
public class TaggedValue extends AsnEncodable {
    private final Object first;
    private final Object second;
    private int tagClass = 0x80;

    public TaggedValue(Object first, Object second, int tag) {
        this.first = first;
        this.second = second;
        this.tag = tag;
    }

    public void setTagClass(int tagClass) {
        this.tagClass = tagClass;
    }

    @Override
    public void encode(DerBuffer out) throws DriverException {
        DerBuffer content = new DerBuffer();
        writeValue(content, this.first);
        writeValue(content, this.second);
        out.appendTagged(content.getContent(), this.tagClass | 0x20 | this.tag);
    }

    private static void writeValue(DerBuffer out, Object value) throws DriverException {
        if (value instanceof String) {
            out.writeString((String) value);
        } else if (value instanceof Number) {
            out.writeInteger(((Number) value).longValue());
        } else if (value instanceof byte[]) {
            out.appendTagged((byte[]) value, 0x04);
        } else if (value instanceof AsnEncodable) {
            ((AsnEncodable) value).encode(out);
        } else {
            throw new DriverException("Cannot encode a value of type " + value.getClass().getName() + ".");
        }
    }
}
