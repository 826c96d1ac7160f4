/*
 * Checks scalar SQL functions and date-literal resolution. Each function is called directly
 * through evaluate with a shared EvalContext, and the test asserts the returned value, a null
 * result or the QueryException message. The JSON, month-name and first-day tests cover the input
 * forms each function accepts. The date-literal tests build FunctionCall nodes and resolve them
 * through DateLiteralFunctions against a DataConnection whose AllowDateLiterals setting decides
 * which literals are enabled.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;

class SqlFunctionTest {
    /**
     * One EvalContext is shared by every call made through call in this test instance.
     */
    private final EvalContext row = new EvalContext();

    /**
     * Varargs let a test pass zero, one or two arguments. A lone null must be cast to Object, as
     * in the SQRT test, so it arrives as one null argument rather than as a null array.
     */
    private Object call(SqlFunction function, Object... args) throws Exception {
        return function.evaluate(row, args);
    }

    @Test
    void sqrtAndArgumentCount() throws Exception {
        assertEquals(4.0, call(new SqrtFunction(), 16));
        assertNull(call(new SqrtFunction(), (Object) null));
        // The arity error states the allowed range (here 1 to 1) and the count actually passed.
        assertEquals("The function SQRT takes 1 to 1 arguments, not 2.",
                assertThrows(QueryException.class, () -> call(new SqrtFunction(), 1, 2)).getMessage());
    }

    @Test
    void monthNameOfDatesAndStrings() throws Exception {
        assertEquals("March", call(new MonthNameFunction(), new SqlDate(2024, 3, 5)));
        assertEquals("July", call(new MonthNameFunction(), "2024-07-01 10:30:00"));
        // An empty string gives null rather than an error, just as a null argument does for SQRT.
        assertNull(call(new MonthNameFunction(), ""));
    }

    @Test
    void jsonAverage() throws Exception {
        // Quoted numbers are counted and null elements are skipped, so the average is (1 + 2 + 3)
        // / 3 = 2.0.
        assertEquals(2.0, call(new JsonAvgFunction(), "[1, \"2\", null, 3]"));
        // The optional second argument is a JSON path that selects the array to average: [2, 4]
        // gives 3.0.
        assertEquals(3.0, call(new JsonAvgFunction(), "{\"a\": {\"b\": [2, 4]}}", "$.a.b"));
        // A bracket path with a quoted key and then an index picks the second inner array, [5].
        assertEquals(5.0, call(new JsonAvgFunction(), "{\"a\": [[1], [5]]}", "$['a'][1]"));
        // A bracketed key may contain a dot, so 'a.b' names one key, and averaging 2 and 6 gives
        // 4.0.
        assertEquals(4.0, call(new JsonAvgFunction(), "{\"a.b\": [2, 6]}", "$['a.b']"));
        // An empty array has no average and returns null.
        assertNull(call(new JsonAvgFunction(), "[]"));
        assertEquals("The value x is not a numeric.",
                assertThrows(QueryException.class, () -> call(new JsonAvgFunction(), "[1, \"x\"]")).getMessage());
        // Calling with no arguments at all is rejected.
        assertThrows(QueryException.class, () -> call(new JsonAvgFunction()));
    }

    @Test
    void firstDayOfMonthWithAndWithoutOffset() throws Exception {
        SqlDate day = new SqlDate(2024, 3, 15);
        SqlDate first = (SqlDate) call(new FirstDayOfMonthFunction(), day);
        assertEquals(LocalDate.of(2024, 3, 1), first.toLocalDateTime().toLocalDate());
        // The second argument shifts by whole months, so 15 March with an offset of 1 gives 1
        // April.
        first = (SqlDate) call(new FirstDayOfMonthFunction(), day, 1);
        assertEquals(LocalDate.of(2024, 4, 1), first.toLocalDateTime().toLocalDate());
        // The input SqlDate keeps its own value after both calls.
        assertEquals(LocalDate.of(2024, 3, 15), day.toLocalDateTime().toLocalDate());
        SqlDate moved = (SqlDate) call(new FirstDayOfMonthFunction(), "2024-11-30", 3);
        // A date string is accepted as well, and the offset can cross a year: November plus 3
        // months gives 1 February 2025.
        assertEquals(LocalDate.of(2025, 2, 1), moved.toLocalDateTime().toLocalDate());
        assertThrows(QueryException.class, () -> call(new FirstDayOfMonthFunction()));
    }

    @Test
    void dateLiteralsResolveToTheirRanges() throws Exception {
        DataConnection connection = new DataConnection("AllowDateLiterals=All");
        LocalDate today = LocalDate.now();
        DateLiteral literal = DateLiteralFunctions.findFunction(new FunctionCall("L_NEXT_N_MONTHS", null, new Literal(3, Types.INTEGER)), connection);
        assertInstanceOf(NextMonthsDateRange.class, literal);
        // L_NEXT_N_MONTHS with 3 starts at the first of next month and ends three months after
        // that, both at midnight. For example, on 15 March the range is 1 April to 1 July.
        assertEquals(today.withDayOfMonth(1).plusMonths(1) + " 00:00:00", literal.getStartDate().getValue().asString(null));
        assertEquals(today.withDayOfMonth(1).plusMonths(4) + " 00:00:00", literal.getEndDate().getValue().asString(null));

        literal = DateLiteralFunctions.findFunction(new FunctionCall("L_LAST_N_DAYS", null, new Literal(7, Types.INTEGER)), connection);
        // L_LAST_N_DAYS with 7 runs from midnight seven days ago to midnight today.
        assertEquals(today.minusDays(7) + " 00:00:00", literal.getStartDate().getValue().asString(null));
        assertEquals(today + " 00:00:00", literal.getEndDate().getValue().asString(null));
        literal = DateLiteralFunctions.findFunction(new FunctionCall("L_THIS_WEEK", null), connection);
        // The week starts on Monday.
        assertEquals(today.with(java.time.DayOfWeek.MONDAY) + " 00:00:00", literal.getStartDate().getValue().asString(null));

        // A name without the L_ prefix is not a date literal, so it gives null rather than an
        // error.
        assertNull(DateLiteralFunctions.findFunction(new FunctionCall("TODAY", null), connection));
        Exception e = assertThrows(QueryException.class, () -> DateLiteralFunctions.findFunction(
                new FunctionCall("L_NEXT_N_MONTHS", null, new Literal("x", Types.VARCHAR)), connection));
        // A non-integer argument is reported with the literal's name.
        assertEquals("Invalid parameter in literal 'L_NEXT_N_MONTHS'", e.getMessage());
    }

    @Test
    void anEmptyAllowDateLiteralsAllowsNone() throws Exception {
        // Clearing the static functions field before the call, and again in finally, keeps a table
        // built from another connection's setting from affecting this test or the tests after it.
        DateLiteralFunctions.functions = null;
        try {
            // An empty AllowDateLiterals value enables no literal, so even L_TODAY resolves to
            // null.
            assertNull(DateLiteralFunctions.findFunction(new FunctionCall("L_TODAY", null), new DataConnection("AllowDateLiterals=")));
        } finally {
            DateLiteralFunctions.functions = null;
        }
    }
}
