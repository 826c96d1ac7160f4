package LormeVel;

/**
 * The result columns of a SELECT that the query path runs.
 */
class QueryResultMetadata extends ColumnMetadataBase {
    QueryResultMetadata(ParsedQuery query, ColumnMetadata[] dbColumns) {
        super(query, dbColumns);
    }
}
