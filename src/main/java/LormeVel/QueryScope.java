package LormeVel;

import java.util.HashSet;
import java.util.Set;

/**
 * The names and aliases of the tables a query reads, and the scope of the query around it.
 */
public class QueryScope {
    private final QueryScope parent;
    private final Set<String> names = new HashSet<String>();

    private QueryScope(QueryScope parent, Statement statement) {
        this.parent = parent;
        TableRef table = statement == null ? null : statement.getTable();
        while (table != null) {
            this.names.add(Settings.toLowerCase(table.getName()));
            if (table.getAlias() != null) {
                this.names.add(Settings.toLowerCase(table.getAlias()));
            }
            table = table.getJoin() == null ? null : table.getJoin().getTable();
        }
    }

    public static QueryScope of(Statement statement) {
        return new QueryScope(null, statement);
    }

    /**
     * The scope of a query inside this one (a subquery), which also sees this scope's tables.
     */
    public QueryScope nested(Statement inner) {
        return new QueryScope(this, inner);
    }

    public boolean contains(String name) {
        return this.names.contains(Settings.toLowerCase(name)) || (this.parent != null && this.parent.contains(name));
    }
}
