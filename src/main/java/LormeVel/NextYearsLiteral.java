/*
 * The NEXT_N_YEARS date literal for a connection, counted in YEAR units.
 */
package LormeVel;

class NextYearsLiteral extends DateLiteral {
    public NextYearsLiteral(DataConnection connection) {
        super(connection, "NEXT_N_YEARS", YEAR, 1, 0, 1, 1);
    }
}
