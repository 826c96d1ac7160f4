package LormeVel;

class HeaderWriter extends RecordBuilder {
    public HeaderWriter() {
        setTag(encodeTag(41L));
        setFlags(192);
    }

    public void writeString(String p) {
        setField(encodeString(p), 0);
    }

    public void writeLong(long p) {
        setField(encodeLong(p), 1);
    }
}
