/*
 * The LAST_YEAR date literal for a connection, counted in YEAR units.
 */
package LormeVel;

class LastYearLiteral extends DateLiteral {
    public LastYearLiteral(DataConnection connection) {
        super(connection, "LAST_YEAR", YEAR, -1, 0, 0, 0);
    }
}
