package LormeVel;

/**
 * Names of temporary tables: a name that ends in "#TEMP" (such as "Sales#TEMP") is a table of
 * the connection, not of the server.
 */
final class TableNames {
    private TableNames() {
    }

    public static boolean isTempTableName(String name) {
        return name != null && name.toUpperCase().endsWith("#TEMP");
    }
}
