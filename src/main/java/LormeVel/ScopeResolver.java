/*
 * Walks a statement and records an error, without stopping the walk, for each column qualifier
 * that names no table or alias in the current QueryScope. A SELECT's select list, WHERE, HAVING,
 * GROUP BY, ORDER BY and join conditions go through check, which recurses into function arguments,
 * comparisons, logical and NOT expressions and value lists. Subqueries are walked again by
 * visitNode under a nested scope, so an inner column may name an outer table. Other expression
 * kinds, and null ones, are passed over.
 */
package LormeVel;

import java.util.List;

/**
 * Checks that each qualified column of a SELECT (and of its subqueries) names a table or alias
 * in scope; a QueryException goes to the results for each that does not.
 */
public class ScopeResolver extends RuleVisitor {
    private final MetadataHelper metadataHelper;
    private final QueryScope scope;

    public ScopeResolver(RuleVisitor ruleSet, List<Exception> results, MetadataHelper metadataHelper, QueryScope scope) {
        super(ruleSet, results);
        this.metadataHelper = metadataHelper;
        this.scope = scope;
    }

    /**
     * Starts the walk with the helper and scope held since construction; visitNode itself uses the
     * ones passed to it.
     */
    public void visit(Statement statement) throws Exception {
        visitNode(statement, this.metadataHelper, this.scope);
    }

    @Override
    public void visitNode(Statement currentStatement, MetadataHelper metadataHelper, QueryScope scope) {
        // The scope passed in is used as given and is never rebuilt from a SELECT's own tables, so
        // both halves of a compound share the compound's scope.
        if (currentStatement instanceof CompoundQuery) {
            visitNode(((CompoundQuery) currentStatement).getLeft(), metadataHelper, scope);
            visitNode(((CompoundQuery) currentStatement).getRight(), metadataHelper, scope);
        } else if (currentStatement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement) currentStatement;
            for (ColumnRef column : select.getColumns()) {
                check(column, scope);
            }
            check(select.getWhere(), scope);
            check(select.getHaving(), scope);
            for (Expression item : select.getGroupBy()) {
                check(item, scope);
            }
            for (OrderItem item : select.getOrderBy()) {
                check(item.getExpression(), scope);
            }
            // Follows the join chain from the first table: each join's condition is checked, then
            // the table it joins gives the next join, until one is null.
            for (JoinItem join = select.getTable() == null ? null : select.getTable().getJoin(); join != null;
                    join = join.getTable().getJoin()) {
                check(join.getCondition(), scope);
            }
        }
    }

    private void check(Expression expr, QueryScope scope) {
        if (expr instanceof FunctionCall) {
            for (Expression argument : ((FunctionCall) expr).getArguments()) {
                check(argument, scope);
            }
        } else if (expr instanceof ColumnRef) {
            ColumnRef column = (ColumnRef) expr;
            String qualifier = column.getQualifierName();
            // Unqualified columns are never checked; with a scope holding orders and its alias o,
            // "o.id" passes while "x.id" records one error.
            if (!Settings.isNullOrEmpty(qualifier) && !scope.contains(qualifier)) {
                this.results.add(ExceptionFactory.formatError("The qualifier [{0}] of the column [{1}] names no table in scope.",
                        qualifier, column.getName()));
            }
        } else if (expr instanceof ComparisonExpr) {
            check(((ComparisonExpr) expr).getLeft(), scope);
            check(((ComparisonExpr) expr).getRight(), scope);
        } else if (expr instanceof LogicalExpr) {
            check(((LogicalExpr) expr).getLeft(), scope);
            check(((LogicalExpr) expr).getRight(), scope);
        } else if (expr instanceof NotExpr) {
            check(((NotExpr) expr).getOperand(), scope);
        } else if (expr instanceof ListExpr) {
            for (Expression value : ((ListExpr) expr).getValues()) {
                check(value, scope);
            }
        } else if (expr instanceof InSubqueryExpr) {
            // The left operand belongs to the current query and keeps its scope; only the subquery
            // gets the nested one.
            check(((InSubqueryExpr) expr).getLeft(), scope);
            Query query = ((InSubqueryExpr) expr).getQuery();
            visitNode(query, this.metadataHelper, scope.nested(query));
        } else if (expr instanceof Subquery) {
            Query query = ((Subquery) expr).getQuery();
            visitNode(query, this.metadataHelper, scope.nested(query));
        }
    }
}
