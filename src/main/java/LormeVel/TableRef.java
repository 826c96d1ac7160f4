package LormeVel;

/**
 * A table in a FROM clause: a named table (catalog, schema, name), a nested table, a subquery
 * or a table function, with its alias and the join that follows it. Made with {@link #builder}.
 */
public class TableRef {
    private final String catalog;
    private final String schema;
    private final String name;
    private String alias;
    private JoinItem join;
    private TableRef nested;
    private Query subquery;
    private TableFunction function;

    private TableRef(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public static Builder builder(String catalog, String schema, String name) {
        return new Builder(new TableRef(catalog, schema, name));
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public JoinItem getJoin() {
        return this.join;
    }

    public boolean isNested() {
        return this.nested != null;
    }

    public TableRef getNestedTable() {
        return this.nested;
    }

    public Query getSubquery() {
        return this.subquery;
    }

    public TableFunction getFunction() {
        return this.function;
    }

    public boolean isSubquery() {
        return this.subquery != null;
    }

    /**
     * A table function gives its rows itself: it has no catalog or schema to resolve.
     */
    public boolean isVirtual() {
        return this.function != null;
    }

    /**
     * Sets the parts of a new table reference.
     */
    public static class Builder {
        private final TableRef table;

        private Builder(TableRef table) {
            this.table = table;
        }

        public Builder alias(String alias) {
            this.table.alias = alias;
            return this;
        }

        public Builder join(JoinItem join) {
            this.table.join = join;
            return this;
        }

        public Builder nested(TableRef nested) {
            this.table.nested = nested;
            return this;
        }

        public Builder subquery(Query subquery) {
            this.table.subquery = subquery;
            return this;
        }

        public Builder function(TableFunction function) {
            this.table.function = function;
            return this;
        }

        public TableRef build() {
            return this.table;
        }
    }
}
