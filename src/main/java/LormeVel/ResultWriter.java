/*
 * Fills a temporary table with rows, either from literal value lists with bound parameters or from
 * the results of a query. initConverters must run before bindParameters, because convertValue
 * indexes the array that it creates. A converter exists only for a string constant aimed at a
 * numeric, date or time column; every other value goes in as text. copyQueryRows runs the query,
 * expands wildcards to the source columns and copies each result row positionally as strings.
 */
package LormeVel;

import java.io.InputStream;
import java.sql.Types;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

class ResultWriter {
   private final DataConnection connection;
   private final TempTable table;
   /**
    * One slot per inserted column; a null slot means the value is written as plain text.
    */
   private ValueConverter[] converters;
   private final Locale locale;

   public ResultWriter(DataConnection connection, TempTable table) {
      this.connection = connection;
      this.table = table;
      // The session locale is read once and used for every conversion this writer makes.
      this.locale = this.connection.getSessionInfo().getLocale();
   }

   public void initConverters(ExpressionList<ColumnRef> columns, ColumnMetadata[] metadata) throws QueryException {
      int count = columns.size();
      this.converters = new ValueConverter[count];
      // With null metadata every slot stays null, so all constants fall back to text.
      if (metadata == null) {
         return;
      }

      // Three lenient formatters are shared by all converters made in this call. The date-time
      // formatter always gets the main pattern, and gets the date or time pattern only when that
      // pattern is non-empty.
      ValueFormatter dateTimeFormatter = this.connection.getDateTimeFormatters().create();
      dateTimeFormatter.setLenient(true);
      FormatOptions options = this.connection.getFormatOptions();
      dateTimeFormatter.setPattern(options.pattern);
      if (!Settings.isNullOrEmpty(options.datePattern)) {
         dateTimeFormatter.setDatePattern(options.datePattern);
      }

      if (!Settings.isNullOrEmpty(options.timePattern)) {
         dateTimeFormatter.setTimePattern(options.timePattern);
      }

      ValueFormatter dateFormatter = this.connection.getDateFormatters().create();
      dateFormatter.setLenient(true);
      ValueFormatter timeFormatter = this.connection.getTimeFormatters().create();
      timeFormatter.setLenient(true);
      MetadataRowSet rowSet = new MetadataRowSet(metadata);

      for(int i = 0; i < count; ++i) {
         ColumnRef column = columns.get(i);
         // Only constants qualify, not parameters, and only when the raw value is a String and the
         // metadata knows the column.
         if (!column.isParameter() && column.getConstant().getRawValue() instanceof String && rowSet.hasColumn(column.getName())) {
            ColumnMetadata columnMetadata = rowSet.getColumn(column.getName());
            int sqlType = columnMetadata.getSqlType();
            // Numeric, date and time columns get a converter for string constants.
            if (Types.DECIMAL == sqlType || Types.DOUBLE == sqlType || Types.FLOAT == sqlType || Types.TIMESTAMP == sqlType || Types.DATE == sqlType || Types.TIME == sqlType) {
               this.converters[i] = new ValueConverter(dateTimeFormatter, dateFormatter, timeFormatter, sqlType, columnMetadata.getScale());
            }
         }
      }

   }

   /**
    * For each row, builds a vector sized to the table's column count and places each value by
    * looked-up column index. Parameters are consumed in order across all rows: two rows with two
    * parameter columns use indices 0 to 3. Slots for columns not named stay null. Returns the
    * number of rows.
    */
   public int bindParameters(ExpressionList<ColumnRef> columns, ExpressionList<Expression[]> rows, ParameterList parameters) throws Exception {
      FormatOptions options = this.connection.getFormatOptions();
      int maxLength = ValueLimits.getMaxLength(this.connection, 1);
      int columnCount = this.table.getColumnCount();
      int parameterIndex = 0;
      Iterator rowIterator = rows.iterator();

      while(rowIterator.hasNext()) {
         Expression[] row = (Expression[])rowIterator.next();
         Vector values = new Vector(columnCount);
         values.setSize(columnCount);

         for(int i = 0; i < columns.size(); ++i) {
            ColumnRef column = columns.get(i);
            Object value;
            if (column.isParameter()) {
               // Running out of parameters, or finding a null one, fails with the parameter's
               // name.
               if (parameterIndex >= parameters.size()) {
                  throw ExceptionFactory.createFormatted(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", new Object[]{((Literal)column.getParameter()).getParameterName()});
               }

               Parameter parameter = (Parameter)parameters.get(parameterIndex++);
               if (parameter == null) {
                  throw ExceptionFactory.createFormatted(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", new Object[]{((Literal)column.getParameter()).getParameterName()});
               }

               value = parameter.getParameterValue();
               // Stream values are stored unchanged; other values are converted with the
               // connection's format options and locale.
               if (!(value instanceof InputStream)) {
                  value = SqlValue.convert(value, null, options, this.locale);
               }
            } else {
               value = this.convertValue(row[i].getValue(), i);
            }

            int index = this.table.getColumnIndex(column.getName());
            // A column name the table does not know (index -1) is silently dropped.
            if (index != -1) {
               // Each value is truncated to the length limit from ValueLimits.
               values.set(index, ValueLimits.truncate(value, maxLength));
            }
         }

         this.table.addRow(values);
      }

      return rows.size();
   }

   /**
    * Returns the number of rows copied. Each row must have exactly as many expanded select columns
    * as the table, and values are read as VARCHAR and stored by position, not by name.
    */
   public int copyQueryRows(Query query, ParameterList parameters) throws Exception {
      QueryPlanner planner = new QueryPlanner();
      QueryStatement statement = new QueryStatement(query);
      ResultCursor cursor = planner.prepare(this.connection, statement).execute(parameters);

      int rowCount;
      for(rowCount = 0; cursor.next(); ++rowCount) {
         ExpressionList selected = this.expandColumns(query);
         if (selected.size() != this.table.getColumnCount()) {
            throw ExceptionFactory.create(ErrorCategory.STMT, "The query column count doesn't match the column count in the #TEMP table");
         }

         Vector values = new Vector(this.table.getColumnCount());
         values.setSize(this.table.getColumnCount());

         for(int i = 0; i < selected.size(); ++i) {
            values.set(i, (String)cursor.getObject(i, Types.VARCHAR));
         }

         this.table.addRow(values);
      }

      return rowCount;
   }

   /**
    * A NULL value gives null. A string with a converter goes through convertNumber when its kind
    * is NUMBER and through convertText otherwise. Anything else is rendered as text in the session
    * locale.
    */
   private String convertValue(SqlValue value, int index) throws Exception {
      Object raw = value.getRawValue();
      if (value.getKind() == SqlValueKind.NULL) {
         return null;
      } else {
         if (raw instanceof String && this.converters[index] != null) {
            if (value.getKind() == SqlValueKind.NUMBER) {
               return this.converters[index].convertNumber((String)raw);
            }

            return this.converters[index].convertText((String)raw);
         }

         return value.toText(null, this.locale);
      }
   }

   // Replaces a wildcard select item with the columns of the source table.
   private ExpressionList<ColumnRef> expandColumns(Query query) throws Exception {
      ExpressionList expanded = new ExpressionList();
      ExpressionList items = query.getColumns();

      for(int i = 0; i < items.size(); ++i) {
         ColumnRef item = (ColumnRef)items.get(i);
         if (item instanceof WildcardColumn) {
            ColumnMetadata[] columns;
            // A temp table name expands to this writer's own table columns; any other name asks
            // the connection for the catalog, schema and name of the source table.
            if (TableNames.isTempTableName(query.getTableName())) {
               columns = this.table.getColumns();
            } else {
               TableRef tableRef = query.getTable();
               columns = this.connection.getColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());
            }

            for(int j = 0; j < columns.length; ++j) {
               ColumnMetadata columnMetadata = columns[j];
               expanded.add(new PlainColumn(columnMetadata.getName()));
            }
         } else {
            expanded.add(item);
         }
      }

      return expanded;
   }
}
