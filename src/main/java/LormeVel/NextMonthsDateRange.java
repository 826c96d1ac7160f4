/*
 * Computes the NEXT_N_MONTHS range, from the first day of next month up to the first day of the
 * month count+1 months ahead, both as DATETIME literals formatted by the connection.
 */
package LormeVel;

class NextMonthsDateRange extends DateLiteral {

	public NextMonthsDateRange(DataConnection connection) {
		super(connection);
	}

	@Override
	public String getName() {
		return "NEXT_N_MONTHS";
	}

	@Override
	public Literal getStartDate() {
		// first day of the next month
		SqlDate calendar = new SqlDate();
		calendar.addMonths(1);

		SqlDate startRangeDate = new SqlDate(calendar.getYear(), calendar.getMonth(), 1, 0, 0, 0);

		return new Literal(LiteralType.DATETIME, connection.getDateFormatter().format(startRangeDate));
	}

	@Override
	public Literal getEndDate() {

		SqlDate calendar = new SqlDate();
		// With count 2 on March 15, this adds three months, so the end is June 1 and the range
		// covers April and May.
		calendar.addMonths(count + 1);

		// first day of the month after the next N months
		SqlDate endRangeDate = new SqlDate(calendar.getYear(), calendar.getMonth(), 1, 0, 0, 0);

		return new Literal(LiteralType.DATETIME, connection.getDateFormatter().format(endRangeDate));
	}
}
