package LormeVel;

/**
 * A checked driver error, described by its {@link ErrorInfo}. It is a ProviderException so
 * that the errors of connection setup reach an OAuth provider's caller.
 */
public class QueryException extends ProviderException {
    public final ErrorInfo info;

    public QueryException(ErrorInfo info, Throwable cause) {
        super(info.message, cause);
        this.info = info;
    }
}
