/*
 * Makes the same DateLiteral call as TodayLiteral, but named TOMORROW, with the first and third
 * numbers one higher.
 */
package LormeVel;

class TomorrowLiteral extends DateLiteral {
    public TomorrowLiteral(DataConnection connection) {
        super(connection, "TOMORROW", DAY, 1, 0, 2, 0);
    }
}
