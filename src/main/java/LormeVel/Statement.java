package LormeVel;

/**
 * A SQL statement, built by its caller. Its table is the one it reads or changes.
 */
public abstract class Statement {
    protected TableRef table;

    public TableRef getTable() {
        return this.table;
    }

    public String getTableName() {
        return this.table == null ? null : this.table.getName();
    }

    public void setTable(TableRef table) {
        this.table = table;
    }
}
