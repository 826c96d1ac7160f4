package LormeVel;

/**
 * The * of SELECT *: all columns of the table.
 */
public class WildcardColumn extends ColumnRef {
    public WildcardColumn() {
        super(null, "*", null);
    }
}
