/*
 * The NEXT_YEAR date literal for a connection, counted in YEAR units.
 */
package LormeVel;

class NextYearLiteral extends DateLiteral {
    public NextYearLiteral(DataConnection connection) {
        super(connection, "NEXT_YEAR", YEAR, 1, 0, 2, 0);
    }
}
