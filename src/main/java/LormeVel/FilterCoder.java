package LormeVel;

/**
 * The filter (BCJ, Delta) coder; the codec itself is not part of this library. Only Delta has a
 * property byte (its distance).
 */
class FilterCoder extends PropertyCoder {
    public FilterCoder(boolean encode, CoderInfo coderinfo) {
        super(coderinfo, coderinfo.id == 3L ? 1 : 0);
        setName(coderinfo.name + (encode ? " encoder" : " decoder"));
    }
}
