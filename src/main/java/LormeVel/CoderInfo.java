package LormeVel;

/**
 * A 7z coder method: its id, name, the number of main and aux entries, and its properties.
 */
class CoderInfo {
    public final long id;
    public final String name;
    public final int mainSize;
    public final int auxSize;
    public byte[] properties;

    public CoderInfo(long id, String name, int mainSize, int auxSize, byte[] properties) {
        this.id = id;
        this.name = name;
        this.mainSize = mainSize;
        this.auxSize = auxSize;
        this.properties = properties;
    }

    /**
     * The method with a 7z id, with no properties yet; null for an unknown id.
     */
    public static CoderInfo forId(long id) {
        String name;
        if (id == 0L) {
            name = "Copy";
        } else if (id == 3L) {
            name = "Delta";
        } else if (id == 33L) {
            name = "LZMA2";
        } else if (id == 196865L) {
            name = "LZMA";
        } else if (id == 197633L) {
            name = "PPMD";
        } else if (id == 50528515L) {
            name = "BCJ";
        } else if (id == 262408L) {
            name = "Deflate";
        } else if (id == 262658L) {
            name = "BZip2";
        } else if (id == 116459265L) {
            name = "AES256SHA256";
        } else {
            return null;
        }
        return new CoderInfo(id, name, 1, 1, null);
    }
}
