package LormeVel;

/**
 * A source of rows that an operation closes when it is done.
 */
public interface DataAdapter {
    void close() throws Exception;
}
