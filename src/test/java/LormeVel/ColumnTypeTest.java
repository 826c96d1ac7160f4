/*
 * Checks that ColumnType maps SQL type names to data type names whatever their case, and that
 * clone keeps tableName.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ColumnTypeTest {
    @Test
    void mapsSqlTypeNamesAndRejectsUnknown() throws Exception {
        ColumnType column = new ColumnType();
        column.sqlType = "varChar";
        assertEquals("string", column.getDataType());
        column.sqlType = "BIGINT";
        assertEquals("long", column.getDataType());
        column.tableName = "Sales";
        assertEquals("Sales", ((ColumnType) column.clone()).tableName);

        // An unmapped name throws QueryException, and its message shows the name upper-cased.
        column.sqlType = "money";
        QueryException e = assertThrows(QueryException.class, column::getDataType);
        assertEquals("The value [MONEY] is not valid as a data type.", e.getMessage());
    }
}
