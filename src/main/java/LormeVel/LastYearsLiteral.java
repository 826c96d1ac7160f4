/*
 * The LAST_N_YEARS date literal for a connection, counted in YEAR units.
 */
package LormeVel;

class LastYearsLiteral extends DateLiteral {
    public LastYearsLiteral(DataConnection connection) {
        super(connection, "LAST_N_YEARS", YEAR, 0, -1, 0, 0);
    }
}
