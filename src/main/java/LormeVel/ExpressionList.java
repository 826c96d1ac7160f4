package LormeVel;

import java.util.ArrayList;

/**
 * The items of a clause: select columns, GROUP BY and ORDER BY items, arguments.
 */
public class ExpressionList<T> extends ArrayList<T> {
}
