package LormeVel;

import java.sql.Types;
import java.util.List;

/**
 * The rows of a query's result, read one after another with next.
 */
public class ResultCursor {
    private final List<Object[]> rows;
    private final ResultMetadata metadata;
    private int position = -1;

    public ResultCursor(List<Object[]> rows, ResultMetadata metadata) {
        this.rows = rows;
        this.metadata = metadata;
    }

    public boolean next() {
        return ++this.position < this.rows.size();
    }

    /**
     * The value of a column of the current row, as text when the type asked is VARCHAR.
     */
    public Object getObject(int index, int sqlType) {
        Object value = this.rows.get(this.position)[index];
        return sqlType == Types.VARCHAR ? Converters.asString(value, null) : value;
    }

    public ColumnMetadata[] getColumns() {
        return this.metadata.getColumns();
    }
}
