package LormeVel;

import java.sql.Types;
import java.util.ArrayList;

/**
 * This class contains the logic used to find if the referenced function is a <strong>date literal</strong>,
 * a function whose name starts with "L_".
 */
class DateLiteralFunctions {
	/**
	 * Used as a synchronizer of "functions date literal" list.
	 */
	private static Object lock = new Object();
	
	/**
	 * List of functions date literal
	 */
	protected static volatile ArrayList<DateLiteral> functions = null;
	
	/**
	 * Initialize literals from the query context
	 * @param ctx Query context
	 */
    protected static void initialize(DataConnection ctx) {
    	// Lock-free fast path. functions is volatile, so a list seen here was fully built before
    	// it was published.
    	if (functions != null) return;
    	    	   	    	
    	// The setting defaults to "All", and only that value builds the list. Any other non-empty
    	// value leaves functions null, so every call comes back through here.
    	String dates = DriverSettings.current.getString(ConnectionProperty.AllowDateLiterals, "All");
    	
    	if (!Settings.isNullOrEmpty(dates)) {
    		// Checked again under the lock because another thread may have published the list
    		// while this one waited.
    		synchronized (lock) {
    			if (functions == null) {
    				if (Settings.equalsIgnoreCase("All", dates)) {    					
    					// Filled here and published only once complete.
    					ArrayList<DateLiteral> functions = new ArrayList<DateLiteral>();
    					functions.add(new TodayLiteral(ctx));
    					functions.add(new YesterdayLiteral(ctx));
    					functions.add(new TomorrowLiteral(ctx));
    					functions.add(new LastWeekLiteral(ctx));
    					functions.add(new ThisWeekLiteral(ctx));
    					functions.add(new NextWeekLiteral(ctx));
    					functions.add(new LastMonthLiteral(ctx));
    					functions.add(new ThisMonthLiteral(ctx));
    					functions.add(new NextMonthLiteral(ctx));
    					functions.add(new LastQuarterLiteral(ctx));
    					functions.add(new ThisQuarterLiteral(ctx));
    					functions.add(new NextQuarterLiteral(ctx));
    					functions.add(new LastYearLiteral(ctx));
    					functions.add(new ThisYearLiteral(ctx));
    					functions.add(new NextYearLiteral(ctx));
    					functions.add(new LastDaysLiteral(ctx));
    					functions.add(new NextDaysLiteral(ctx));
    					functions.add(new LastWeeksLiteral(ctx));
    					functions.add(new NextWeeksLiteral(ctx));
    					functions.add(new Last90DaysLiteral(ctx));
    					functions.add(new Next90DaysLiteral(ctx));
    					functions.add(new LastMonthsLiteral(ctx));
    					functions.add(new NextMonthsDateRange(ctx));
    					functions.add(new LastQuartersLiteral(ctx));
    					functions.add(new NextQuartersLiteral(ctx));
    					functions.add(new LastYearsLiteral(ctx));
    					functions.add(new NextYearsLiteral(ctx));
    					DateLiteralFunctions.functions = functions;
    				}    				
    			}
    		}
    	}
    }
	
    /**
     * It searches the target call for a date literal.
     * 
     * @param func Function being searched
     * @param ctx Query context
     * @return DateLiteral found or null if none is found
     * @throws Exception If the literal has an invalid parameter
     */
	 protected static DateLiteral findFunction(FunctionCall func, DataConnection ctx) throws Exception {
		DateLiteral fn	= null;
		if (func == null || func.getName() == null) return fn;
		// Skips the "L_" prefix, so "L_TODAY" looks up "TODAY". Matching is case-insensitive.
		final int prefixLength = 2;
		String name = func.getName();
		if (!Settings.startsWithIgnoreCase(name, "L_")) {
			return fn;
		}
		String literalDate = name.substring(prefixLength, name.length());
		initialize(ctx);
		if (functions != null) {			
			for (int i=0; i < functions.size(); i++) {
				// Entries are shared by all callers and threads; setArgument below changes the
				// shared instance.
				fn = functions.get(i);			
				if (Settings.equalsIgnoreCase(literalDate, fn.getName())) {					
					ExpressionList args = func.getArguments();
					// Arguments are optional. If present, there must be exactly one INTEGER
					// passing the getInt(0) > 0 check; otherwise an error naming the function is
					// thrown.
					if (args.size() > 0) {
						SqlValue lit = ((Expression) args.get(0)).getValue();
						if (args.size() == 1 && lit.getType() == Types.INTEGER && lit.getInt(0) > 0) {
							fn.setArgument(lit.getInt(1));
						}else {
							throw ExceptionFactory.formatError("Invalid parameter in literal '{0}'", name);	
						}
					}
					break;					
				}
				// Cleared so a non-matching last entry is not returned; null means no literal
				// matched.
				fn = null;
			}
		}
		return fn;
	}

}
