package LormeVel;

import java.util.List;

/**
 * A rule applied to the statements it supports; the errors it meets go to errors.
 */
public abstract class RuleChecker {
    protected final RuleKind kind;
    protected final MetadataHelper helper;
    protected final List<Exception> errors;

    protected RuleChecker(RuleKind kind, MetadataHelper helper, List<Exception> errors) {
        this.kind = kind;
        this.helper = helper;
        this.errors = errors;
    }

    /**
     * Applies the rule to a statement it supports; others stay as they are.
     */
    public void check(Statement statement) {
        if (isSupported(statement)) {
            visitStatement(statement, QueryScope.of(statement));
        }
    }

    public abstract void visitStatement(Statement currentStatement, QueryScope scope);

    protected abstract boolean isSupported(Statement currentStatement);
}
