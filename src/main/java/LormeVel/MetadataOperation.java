package LormeVel;

/**
 * An operation that reads metadata: it reads its input from a request and outputs rows to it.
 */
public interface MetadataOperation {
    String getName();

    void execute(RequestContext request) throws QueryException;
}
