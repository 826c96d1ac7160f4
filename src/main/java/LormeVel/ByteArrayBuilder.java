/*
 * Bytes are written at count, and the array grows when an append would not fit; toByteArray gives
 * a copy trimmed to the bytes written.
 */
package LormeVel;

/**
 * A byte buffer that grows as bytes are appended.
 */
class ByteArrayBuilder {
    private byte[] data = new byte[64];
    private int count;

    public void appendByte(byte b) {
        ensure(1);
        this.data[this.count++] = b;
    }

    public void appendBytes(byte[] b) {
        appendBytes(b, 0, b.length);
    }

    public void appendBytes(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, this.data, this.count, len);
        this.count += len;
    }

    public int length() {
        return this.count;
    }

    public byte[] toByteArray() {
        byte[] copy = new byte[this.count];
        System.arraycopy(this.data, 0, copy, 0, this.count);
        return copy;
    }

    /**
     * Keeps the array and its capacity, so later appends overwrite the old bytes from the start.
     */
    public void clear() {
        this.count = 0;
    }

    /**
     * Grows to the larger of double the capacity and the exact need: with 64 bytes, 60 used and 10
     * appended, the array becomes 128 bytes.
     */
    private void ensure(int extra) {
        if (this.count + extra > this.data.length) {
            byte[] bigger = new byte[Math.max(this.data.length * 2, this.count + extra)];
            System.arraycopy(this.data, 0, bigger, 0, this.count);
            this.data = bigger;
        }
    }
}
