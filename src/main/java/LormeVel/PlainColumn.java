package LormeVel;

/**
 * A column of a table, by name.
 */
public class PlainColumn extends ColumnRef {
    public PlainColumn(String name) {
        super(null, name, null);
    }

    public PlainColumn(String qualifier, String name, String alias) {
        super(qualifier, name, alias);
    }
}
