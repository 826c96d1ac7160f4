package LormeVel;

class YesterdayLiteral extends DateLiteral {
    public YesterdayLiteral(DataConnection connection) {
        super(connection, "YESTERDAY", DAY, -1, 0, 0, 0);
    }
}
