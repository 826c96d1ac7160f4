package LormeVel;

import java.sql.Types;

/**
 *  The FDMONTH function returns the first day of the month of a date value.
 *  <p>An optional second parameter is an offset applied to the date first.
 *  The return value is a <code>SqlDate</code>	value.
 * @see SqlDate
 */

public class FirstDayOfMonthFunction extends SqlFunction {

	/**
	 * Constructor for the FDMONTH function
	 */

	public FirstDayOfMonthFunction() {
		// Returns Types.DATE; 1 and 2 bound the argument count to the date plus an optional month
		// offset.
		super("FDMONTH", Types.DATE, 1, 2);
	}

	/**
	 * Evaluates the function
	 * 
	 * @param ctx
	 *            Row context
	 * @param params
	 *            Parameter List
	 * @return a SqlDate value containing the first day of the month
	 * @exception Exception
	 *                Thrown if the function cannot be evaluated
	 */

	

	@Override
	public Object evaluate( EvalContext ctx, Object[] params ) throws Exception {
		// Preliminary validation
		this.checkArgs( params );
		// Convert the first parameter to a date
		SqlDate initialDate = this.toDate( ctx, params[ 0 ], SqlDate.now() );		
		if (params.length >= 2) {
			int offset = Converters.asInt(params[1], 0);
			// The offset moves the date by whole months before truncation: day 15 of month 3 with
			// offset -1 gives day 1 of month 2.
			initialDate.addMonths(offset);
		}
		// Only year and month are kept; the day is forced to 1.
		return new SqlDate( initialDate.getYear(), initialDate.getMonth(), 1 );
	}
}
