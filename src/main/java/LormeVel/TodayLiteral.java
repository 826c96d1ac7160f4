/*
 * Gives DateLiteral the name TODAY, the constant DAY and the numbers 0, 0, 1, 0.
 */
package LormeVel;

class TodayLiteral extends DateLiteral {
    public TodayLiteral(DataConnection connection) {
        super(connection, "TODAY", DAY, 0, 0, 1, 0);
    }
}
