package LormeVel;

/**
 * Finds the SQL function of a name, for functions that call others; handed in by the caller.
 */
public interface FunctionResolver {
    SqlFunction resolve(String name);
}
