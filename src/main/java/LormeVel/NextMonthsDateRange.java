package LormeVel;

class NextMonthsDateRange extends RelativeDateRange {

	public NextMonthsDateRange(ConnectionContext connection) {
		super(connection);
	}

	@Override
	public String getName() {
		return "NEXT_N_MONTHS";
	}

	@Override
	public Literal getStartDate() {
		// first day of the next month
		CalendarDate calendar = new CalendarDate();
		calendar.addMonths(1);

		CalendarDate startRangeDate = new CalendarDate(calendar.getYear(), calendar.getMonth(), 1, 0, 0, 0);

		return new Literal(LiteralType.DATETIME, connection.getDateFormatter().format(startRangeDate));
	}

	@Override
	public Literal getEndDate() {

		CalendarDate calendar = new CalendarDate();
		calendar.addMonths(count + 1);

		// first day of the month after the next N months
		CalendarDate endRangeDate = new CalendarDate(calendar.getYear(), calendar.getMonth(), 1, 0, 0, 0);

		return new Literal(LiteralType.DATETIME, connection.getDateFormatter().format(endRangeDate));
	}
}
