package LormeVel;

/**
 * The row a SQL function is evaluated for.
 */
public class EvalContext {
}
