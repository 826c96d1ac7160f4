package LormeVel;

/**
 * A checked driver error, described by its {@link ErrorInfo}.
 */
public class QueryException extends Exception {
    public final ErrorInfo info;

    public QueryException(ErrorInfo info, Throwable cause) {
        super(info.message, cause);
        this.info = info;
    }
}
