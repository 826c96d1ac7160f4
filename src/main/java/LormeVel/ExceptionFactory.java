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

    /**
     * Formats a message pattern ({0}, {1}, ...) into an error of the core category.
     */
    public static QueryException formatError(String pattern, Object... args) {
        return create(new ErrorInfo(ErrorCategory.CORE, 0, Settings.format(pattern, args)));
    }
}
