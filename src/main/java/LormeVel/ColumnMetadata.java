package LormeVel;

import java.util.Hashtable;

/**
 * The description of a column: where it belongs, its name and label, SQL type (java.sql.Types), scale,
 * whether it is a primary key, and the provider's other properties by name (such as
 * "other:ismeasure", "other:olaptype" and "other:leveluniquename").
 */
public class ColumnMetadata {
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String name;
    private final String label;
    private final int sqlType;
    private final int scale;
    private final boolean primaryKey;
    private final Hashtable<String, String> properties;

    public ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String baseName,
            String name, String label, int sqlType, int scale, int length, int precision, int radix,
            boolean autoIncrement, boolean primaryKey, boolean readOnly, boolean nullable, boolean searchable,
            boolean caseSensitive, boolean currency, String typeName, String defaultValue,
            Hashtable<String, String> properties) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.name = name;
        this.label = label == null ? name : label;
        this.sqlType = sqlType;
        this.scale = scale;
        this.primaryKey = primaryKey;
        this.properties = properties == null ? new Hashtable<String, String>() : properties;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The column's label in a result (its alias); its name when it has none.
     */
    public String getLabel() {
        return this.label;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    public int getScale() {
        return this.scale;
    }

    public boolean isPrimaryKey() {
        return this.primaryKey;
    }

    public String getProperty(String name) {
        return this.properties.get(name);
    }
}
