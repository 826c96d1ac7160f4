package LormeVel;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes ASN.1 DER. startSequence and startTag open a constructed value that holds all that is
 * written after it; endTag closes the last one opened, getContent closes all and gives the bytes.
 */
class DerBuffer {
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final ArrayDeque<Object[]> open = new ArrayDeque<Object[]>();

    public void startSequence() {
        startTag(0x30);
    }

    public void startTag(int tag) {
        this.open.push(new Object[]{tag, this.bytes});
        this.bytes = new ByteArrayOutputStream();
    }

    public void endTag() {
        Object[] outer = this.open.pop();
        byte[] content = this.bytes.toByteArray();
        this.bytes = (ByteArrayOutputStream) outer[1];
        writeTlv(new byte[]{(byte) (int) (Integer) outer[0]}, content);
    }

    public void writeOid(String oid) {
        String[] parts = oid.split("\\.");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            content.writeBytes(base128(Long.parseLong(parts[i])));
        }
        appendTagged(content.toByteArray(), 0x06);
    }

    public void writeInteger(long value) {
        appendTagged(BigInteger.valueOf(value).toByteArray(), 0x02);
    }

    public void writeString(String value) {
        appendTagged(value.getBytes(StandardCharsets.UTF_8), 0x0C);
    }

    /**
     * Writes a bit string with no unused bits under the given tag.
     */
    public void writeBitString(byte[] data, int tag) {
        byte[] content = new byte[data.length + 1];
        System.arraycopy(data, 0, content, 1, data.length);
        appendTagged(content, tag);
    }

    public void appendTagged(byte[] content, int tag) {
        writeTlv(new byte[]{(byte) tag}, content);
    }

    public void append(DerBuffer other) {
        this.bytes.writeBytes(other.getContent());
    }

    public byte[] getContent() {
        while (!this.open.isEmpty()) {
            endTag();
        }
        return this.bytes.toByteArray();
    }

    /**
     * Closes what is open and gives the finished encoding, ready to append.
     */
    public DerBuffer toEncoded() {
        getContent();
        return this;
    }

    /**
     * Writes the identifier octets, the definite length and the content.
     */
    void writeTlv(byte[] identifier, byte[] content) {
        this.bytes.writeBytes(identifier);
        int length = content.length;
        if (length < 0x80) {
            this.bytes.write(length);
        } else {
            byte[] size = BigInteger.valueOf(length).toByteArray();
            int skip = size[0] == 0 ? 1 : 0;
            this.bytes.write(0x80 | (size.length - skip));
            this.bytes.write(size, skip, size.length - skip);
        }
        this.bytes.writeBytes(content);
    }

    /**
     * Base-128 digits, high bit set on all but the last (OID arcs and high tag numbers).
     */
    static byte[] base128(long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int shift = 63 - 63 % 7;
        boolean started = false;
        for (; shift >= 0; shift -= 7) {
            int digit = (int) ((value >>> shift) & 0x7F);
            if (digit != 0 || started || shift == 0) {
                out.write(shift == 0 ? digit : digit | 0x80);
                started = true;
            }
        }
        return out.toByteArray();
    }
}
