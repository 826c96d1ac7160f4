/*
 * A rule checker for the DistinctFrom rule that runs DistinctFromRewriter over insert, update,
 * delete, query and call statements.
 */
package LormeVel;

import java.util.List;

public final class DistinctFromVisitor extends RuleChecker {
    public DistinctFromVisitor(MetadataHelper helper, List<Exception> results) {
        super(RuleKind.DistinctFrom, helper, results);
    }

    @Override
    public void visitStatement(Statement currentStatement, QueryScope scope) {
        try {
            new DistinctFromRewriter().rewrite(new StatementWrapper(currentStatement));
        } catch (Exception ex) {
            // Failures are collected rather than thrown, so the visit returns normally and the
            // caller finds the exception in errors.
            this.errors.add(ex);
        }
    }

    @Override
    protected boolean isSupported(Statement currentStatement) {
        return ((currentStatement instanceof InsertStatement)) || (
                (currentStatement instanceof UpdateStatement)) || (
                (currentStatement instanceof DeleteStatement)) || (
                (currentStatement instanceof Query)) || (
                (currentStatement instanceof CallStatement));
    }
}
