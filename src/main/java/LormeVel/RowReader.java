package LormeVel;

/**
 * A reader of rows that an operation closes when it is done.
 */
public interface RowReader {
    void close() throws Exception;
}
