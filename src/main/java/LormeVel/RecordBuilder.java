package LormeVel;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

/**
 * A record: a constructed value under a tag number and flags (the tag class bits of the
 * identifier), holding its numbered fields in the order of their numbers.
 */
class RecordBuilder extends AsnEncodable {
    private byte[] tagOctets;
    private int flags;
    private final TreeMap<Integer, byte[]> fields = new TreeMap<Integer, byte[]>();

    /**
     * The identifier octets of a tag number, without class and constructed bits.
     */
    public static byte[] encodeTag(long number) {
        if (number < 31) {
            return new byte[]{(byte) number};
        }
        byte[] digits = DerBuffer.base128(number);
        byte[] result = new byte[digits.length + 1];
        result[0] = 0x1F;
        System.arraycopy(digits, 0, result, 1, digits.length);
        return result;
    }

    public static byte[] encodeString(String value) {
        DerBuffer out = new DerBuffer();
        out.writeString(value);
        return out.getContent();
    }

    public static byte[] encodeLong(long value) {
        DerBuffer out = new DerBuffer();
        out.writeInteger(value);
        return out.getContent();
    }

    public void setTag(byte[] tagOctets) {
        this.tagOctets = tagOctets;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setField(byte[] encoded, int number) {
        this.fields.put(number, encoded);
    }

    @Override
    public void encode(DerBuffer out) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] identifier = this.tagOctets.clone();
        identifier[0] |= (byte) (this.flags | 0x20);
        for (byte[] field : this.fields.values()) {
            content.writeBytes(field);
        }
        out.writeTlv(identifier, content.toByteArray());
    }
}
