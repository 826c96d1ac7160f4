package LormeVel;

/**
 * The filter (BCJ, Delta) coder; the codec itself is not part of this library.
 */
class FilterCoder extends PropertyCoder {
    public FilterCoder(boolean encode, CoderInfo coderinfo) {
        super(coderinfo, 1);
        setName(coderinfo.name + (encode ? " encoder" : " decoder"));
    }
}
