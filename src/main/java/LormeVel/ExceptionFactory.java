package LormeVel;

/**
 * Builds the driver's {@link QueryException}s.
 */
final class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static QueryException create(ErrorInfo info) {
        return new QueryException(info, null);
    }

    public static QueryException create(ErrorCategory category, String message) {
        return create(new ErrorInfo(category, 0, message));
    }

    public static QueryException createWithCause(ErrorCategory category, String message, Throwable cause) {
        return new QueryException(new ErrorInfo(category, 0, message + ": " + cause.getMessage()), cause);
    }

    /**
     * Formats a message pattern ({0}, {1}, ...) into an error of a category.
     */
    public static QueryException createFormatted(ErrorCategory category, String pattern, Object[] args) {
        return create(category, Settings.format(pattern, args));
    }

    /**
     * Formats a message pattern ({0}, {1}, ...) into an error of the core category.
     */
    public static QueryException formatError(String pattern, Object... args) {
        return createFormatted(ErrorCategory.CORE, pattern, args);
    }

    public static QueryException wrap(Exception error) {
        return wrap(error, ErrorCategory.CORE);
    }

    /**
     * The error as a QueryException of a category: a QueryException stays as it is.
     */
    public static QueryException wrap(Exception error, ErrorCategory category) {
        if (error instanceof QueryException) {
            return (QueryException) error;
        }
        return new QueryException(new ErrorInfo(category, 0, String.valueOf(error.getMessage())), error);
    }
}
