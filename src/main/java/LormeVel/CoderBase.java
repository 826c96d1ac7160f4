/*
 * Base for compression and encryption coders. It holds a main and an auxiliary entry table whose
 * sizes come from the CoderInfo, and a factory that picks the concrete coder from the info's id.
 * Both constructors run setCoderInfo, so the tables are sized before any get or set. createCoder
 * passes the info's properties to the new coder before returning it.
 */
package LormeVel;

abstract class CoderBase {
    protected MainEntryTable mainModel;
    protected AuxEntryTable auxModel;
    private CoderInfo coderInfo;
    protected String name;

    protected CoderBase(CoderInfo coderinfo) {
        this.mainModel = new MainEntryTable();

        this.auxModel = new AuxEntryTable();

        setCoderInfo(coderinfo);
    }

    protected CoderBase(long id) {
        this.mainModel = new MainEntryTable();

        this.auxModel = new AuxEntryTable();

        CoderInfo coderinfo = CoderInfo.forId(id);

        // An id with no CoderInfo fails here rather than leaving the tables unsized.
        if (coderinfo == null)
            throw new CoreException("Not supported coder id:" + id);
        setCoderInfo(coderinfo);
    }

    public void setCoderInfo(CoderInfo coderinfo) {
        this.coderInfo = coderinfo;
        // Both tables are resized from the given info, so a later call with another info resizes
        // them to match it.
        this.auxModel.setSize(coderinfo.auxSize);
        this.mainModel.setSize(coderinfo.mainSize);
    }

    public CoderInfo getCoderInfo() {
        return this.coderInfo;
    }

    public void setMainEntry(int index, MainEntry entry) {
        this.mainModel.set(index, entry);
    }

    public void setAuxEntry(int index, AuxEntry entry) {
        this.auxModel.set(index, entry);
    }

    public AuxEntry getAuxEntry(int index) {
        return this.auxModel.get(index);
    }

    public MainEntry getMainEntry(int index) {
        return this.mainModel.get(index);
    }

    public abstract void initialize() throws CoreException;

    public void validateCodes() {
        AuxEntry entry;
        // Each aux entry with a positive required count must have at least that many available:
        // required 3 with available 2 throws, and required 0 is never checked.
        for (int i = 0; i < this.auxModel.size(); i++) {
            entry = this.auxModel.get(i);
            long v = entry.getRequired();
            if ((v > 0L) && (entry.getAvailable() < v)) {
                throw new CoreException("Code error");
            }
        }
    }

    /**
     * Does nothing here, so a coder that does not override it ignores the bytes passed by
     * createCoder.
     */
    public void setProperties(byte[] properties) {
    }

    public boolean supportsRandomAccess() {
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAuxCount() {
        // Reports 1 when no aux table is set.
        return this.auxModel != null ? this.auxModel.size() : 1;
    }

    public static CoderBase createCoder(CoderInfo coderinfo, boolean encode) {
        CoderBase coder = null;

        if (196865L == coderinfo.id) {
            if (encode) {
                coder = new LzmaEncoder();
            } else
                coder = new LzmaDecoder();
        } else if (33L == coderinfo.id) {
            if (encode) {
                coder = new Lzma2Encoder();
            } else
                coder = new Lzma2Decoder();
        } else if (197633L == coderinfo.id) {
            // no coder is created for this id
        } else {
            // Both of these ids map to a FilterCoder built with the same info.
            if (50528515L == coderinfo.id) {
                coder = new FilterCoder(encode, coderinfo);
            } else if (3L == coderinfo.id) {
                coder = new FilterCoder(encode, coderinfo);
            } else if (262658L == coderinfo.id) {
                coder = new BZip2Coder(encode);
            } else if (0L == coderinfo.id) {
                coder = new CopyCoder();
            } else if (262408L == coderinfo.id) {
                coder = new DeflateCoder(encode);
            } else {
                // Any id not listed returns null here, before setProperties is reached.
                if (116459265L != coderinfo.id) {
                    return null;
                }
                coder = new AesCoder(encode);
            }
        }

        if (coder != null) {
            coder.setProperties(coderinfo.properties);
        }
        return coder;
    }
}
