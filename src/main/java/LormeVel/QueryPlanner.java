package LormeVel;

/**
 * Readies a statement to run on a connection.
 */
public class QueryPlanner {
    /**
     * Binds the statement to the connection; a SELECT of a server table is first checked as
     * DaxQueryBuilder.validate checks it.
     */
    public QueryStatement prepare(DataConnection connection, QueryStatement statement) throws QueryException {
        SelectStatement select = statement.getSelect();
        if (select == null || !TableNames.isTempTableName(select.getTableName())) {
            DaxQueryBuilder.validate(select);
        }
        statement.connection = connection;
        return statement;
    }
}
