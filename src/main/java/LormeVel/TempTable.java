package LormeVel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A #TEMP table: a named table held in its connection, with its columns and rows of values.
 */
public class TempTable {
    private final String name;
    private final ColumnMetadata[] columns;
    private final List<Vector> rows = new ArrayList<Vector>();

    /**
     * Makes the table and keeps it in the connection under its name.
     */
    public TempTable(DataConnection connection, String name, ColumnMetadata[] columns) {
        this.name = name;
        this.columns = columns;
        connection.getCache().put(key(name), this);
    }

    /**
     * The #TEMP table of a name in a connection, or null.
     */
    public static TempTable find(DataConnection connection, String name) {
        return (TempTable) connection.getCache().get(key(name));
    }

    private static String key(String name) {
        return "temp:" + name.toLowerCase();
    }

    public ColumnMetadata[] getColumns() {
        return this.columns;
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    /**
     * The index of a column by its name (in any case), or -1.
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < this.columns.length; i++) {
            if (this.columns[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public void addRow(Vector values) {
        this.rows.add(values);
    }

    public List<Vector> getRows() {
        return this.rows;
    }
}
