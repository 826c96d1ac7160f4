package LormeVel;

import java.sql.Types;

/**
 * Rewrites "a IS [NOT] DISTINCT FROM b" in the WHERE and HAVING of a statement's SELECTs (and
 * their subqueries) into comparisons with the NULL cases spelt out:
 * a IS DISTINCT FROM b is (a &lt;&gt; b OR (a IS NULL AND b IS NOT NULL) OR (a IS NOT NULL AND b IS NULL)),
 * a IS NOT DISTINCT FROM b is (a = b OR (a IS NULL AND b IS NULL)); against NULL they are
 * a IS NOT NULL and a IS NULL. A subquery or a list is refused as an operand.
 */
public class DistinctFromRewriter {
    private static final Literal NULL = new Literal(null, Types.NULL);

    public void rewrite(StatementWrapper wrapper) throws QueryException {
        for (SelectStatement select : wrapper.getSelects()) {
            select.setWhere(rewrite(select.getWhere()));
            select.setHaving(rewrite(select.getHaving()));
        }
    }

    private Expression rewrite(Expression expr) throws QueryException {
        if (expr instanceof LogicalExpr) {
            LogicalExpr logical = (LogicalExpr) expr;
            return new LogicalExpr(rewrite(logical.getLeft()), logical.getOperator(), rewrite(logical.getRight()));
        }
        if (expr instanceof NotExpr) {
            return new NotExpr(rewrite(((NotExpr) expr).getOperand()));
        }
        if (expr instanceof InSubqueryExpr) {
            rewrite(new StatementWrapper(((InSubqueryExpr) expr).getQuery()));
        } else if (expr instanceof Subquery) {
            rewrite(new StatementWrapper(((Subquery) expr).getQuery()));
        }
        if (!(expr instanceof ComparisonExpr)) {
            return expr;
        }
        ComparisonExpr comp = (ComparisonExpr) expr;
        boolean distinct = comp.getOperator() == ComparisonOperator.IS_DISTINCT_FROM;
        if (!distinct && comp.getOperator() != ComparisonOperator.IS_NOT_DISTINCT_FROM) {
            return expr;
        }
        Expression a = comp.getLeft();
        Expression b = comp.getRight();
        for (Expression operand : new Expression[]{a, b}) {
            if (operand instanceof Subquery || operand instanceof ListExpr) {
                throw ExceptionFactory.formatError("IS DISTINCT FROM cannot compare with [{0}].", operand.getText());
            }
        }
        if (isNull(b) || isNull(a)) {
            Expression other = isNull(b) ? a : b;
            return new ComparisonExpr(other, distinct ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, NULL);
        }
        if (distinct) {
            return or(or(new ComparisonExpr(a, ComparisonOperator.NOT_EQUAL, b),
                    and(new ComparisonExpr(a, ComparisonOperator.IS, NULL), new ComparisonExpr(b, ComparisonOperator.IS_NOT, NULL))),
                    and(new ComparisonExpr(a, ComparisonOperator.IS_NOT, NULL), new ComparisonExpr(b, ComparisonOperator.IS, NULL)));
        }
        return or(new ComparisonExpr(a, ComparisonOperator.EQUAL, b),
                and(new ComparisonExpr(a, ComparisonOperator.IS, NULL), new ComparisonExpr(b, ComparisonOperator.IS, NULL)));
    }

    private static boolean isNull(Expression expr) {
        return expr instanceof Literal && ((Literal) expr).getValue().asString(null) == null;
    }

    private static Expression or(Expression left, Expression right) {
        return new LogicalExpr(left, LogicalOperator.Or, right);
    }

    private static Expression and(Expression left, Expression right) {
        return new LogicalExpr(left, LogicalOperator.And, right);
    }
}
