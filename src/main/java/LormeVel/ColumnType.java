/*
 * Describes one table column and maps its SQL type name to an internal type name through a shared
 * table that is filled lazily. clone copies every field into a new instance.
 */
package LormeVel;

import java.util.Hashtable;

public class ColumnType implements Copyable {
   /**
    * Shared by all instances and filled once, on first use, under its own lock.
    */
   private static final Hashtable<String, String> typeMap = new Hashtable<String, String>();
   public String columnName = "";
   public String label = "";
   public String defaultValue = null;
   public String sqlType = "";
   public String format = "";
   public boolean nullable = true;
   public boolean primaryKey = false;
   public boolean autoIncrement = false;
   public String comment = "";
   public String collation = null;
   public String tableName = null;

   /**
    * Example: sqlType "varchar" gives "string"; a name missing from the table, such as "BLOB",
    * throws.
    */
   public String getDataType() throws Exception {
      return mapSqlType(this.sqlType);
   }

   private static Hashtable<String, String> getTypeMap() {
      synchronized(typeMap) {
         // The size check runs inside the lock, so concurrent first callers fill the table only
         // once.
         if (typeMap.size() == 0) {
            typeMap.put("BIT", "bool");
            typeMap.put("TINYINT", "int");
            typeMap.put("SMALLINT", "int");
            typeMap.put("INT", "int");
            typeMap.put("INTEGER", "int");
            typeMap.put("DOUBLE", "double");
            typeMap.put("BIGINT", "long");
            typeMap.put("FLOAT", "double");
            typeMap.put("DECIMAL", "decimal");
            typeMap.put("NUMERIC", "double");
            typeMap.put("DATE", "datetime");
            typeMap.put("TIME", "datetime");
            typeMap.put("TIMESTAMP", "datetime");
            typeMap.put("DATETIME", "datetime");
            typeMap.put("VARCHAR", "string");
            typeMap.put("TEXT", "string");
            typeMap.put("NVARCHAR", "string");
            typeMap.put("LONGTEXT", "string");
            typeMap.put("CHAR", "string");
            typeMap.put("UUID", "string");
            typeMap.put("BINARY", "binary");
            typeMap.put("VARBINARY", "varbinary");
         }
      }

      return typeMap;
   }

   private static String mapSqlType(String type) throws Exception {
      // Upper-casing makes the lookup case-insensitive, and the error message shows the
      // upper-cased value.
      String upper = type.toUpperCase();
      if (getTypeMap().containsKey(upper)) {
         return getTypeMap().get(upper);
      } else {
         throw ExceptionFactory.formatError("The value [{0}] is not valid as a data type.", upper);
      }
   }

   @Override
   public Object clone() {
      // Copies field by field; all fields are strings or booleans, so the copy shares the same
      // string instances.
      ColumnType copy = new ColumnType();
      copy.columnName = this.columnName;
      copy.label = this.label;
      copy.defaultValue = this.defaultValue;
      copy.sqlType = this.sqlType;
      copy.format = this.format;
      copy.nullable = this.nullable;
      copy.primaryKey = this.primaryKey;
      copy.autoIncrement = this.autoIncrement;
      copy.comment = this.comment;
      copy.collation = this.collation;
      copy.tableName = this.tableName;
      return copy;
   }
}
