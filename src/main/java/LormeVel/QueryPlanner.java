package LormeVel;

import java.util.ArrayList;
import java.util.List;

/**
 * Readies a statement to run on a connection.
 */
public class QueryPlanner {
    /**
     * Binds the statement to the connection once the rule visitors have readied it: its tables get
     * the connection's catalog and schema (ExpressionRewriter), IS [NOT] DISTINCT FROM is spelt
     * out (DistinctFromVisitor), and each WHERE comparison "column = L_xxx(...)" of a date literal
     * becomes the literal's range; the first error they meet refuses it. A statement other than a
     * SELECT or an INSERT of a #TEMP table is then checked as DaxQueryBuilder.validate checks it.
     */
    public QueryStatement prepare(DataConnection connection, QueryStatement statement) throws QueryException {
        Statement parsed = statement.getStatement();
        List<Exception> errors = new ArrayList<Exception>();
        try {
            new ExpressionRewriter(null, errors).visitNode(parsed, connection, QueryScope.of(parsed));
            new DistinctFromVisitor(connection, errors).check(parsed);
            if (!errors.isEmpty()) {
                throw errors.get(0);
            }
            for (SelectStatement select : new StatementWrapper(parsed).getSelects()) {
                select.setWhere(withDateRanges(select.getWhere(), connection));
            }
        } catch (Exception e) {
            throw ExceptionFactory.wrap(e);
        }
        if (!TableNames.isTempTableName(parsed.getTableName())
                || !(parsed instanceof SelectStatement || parsed instanceof InsertStatement)) {
            DaxQueryBuilder.validate(parsed);
        }
        statement.connection = connection;
        return statement;
    }

    /**
     * The condition with each "column = L_xxx(...)" of a date literal as "column >= start AND
     * column < end".
     */
    private static Expression withDateRanges(Expression expr, DataConnection connection) throws Exception {
        if (expr instanceof LogicalExpr) {
            LogicalExpr logical = (LogicalExpr) expr;
            return new LogicalExpr(withDateRanges(logical.getLeft(), connection), logical.getOperator(),
                    withDateRanges(logical.getRight(), connection));
        }
        if (!(expr instanceof ComparisonExpr) || ((ComparisonExpr) expr).getOperator() != ComparisonOperator.EQUAL
                || !(((ComparisonExpr) expr).getRight() instanceof FunctionCall)) {
            return expr;
        }
        ComparisonExpr comp = (ComparisonExpr) expr;
        DateLiteral literal = DateLiteralFunctions.findFunction((FunctionCall) comp.getRight(), connection);
        if (literal == null) {
            return expr;
        }
        return new LogicalExpr(new ComparisonExpr(comp.getLeft(), ComparisonOperator.BIGGER_EQUAL, literal.getStartDate()),
                LogicalOperator.And, new ComparisonExpr(comp.getLeft(), ComparisonOperator.SMALLER, literal.getEndDate()));
    }
}
