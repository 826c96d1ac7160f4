/*
 * Base for SQL functions that keep a FunctionResolver, given at construction, beside the name,
 * result type and argument limits.
 */
package LormeVel;

abstract class FunctionBase extends SqlFunction {
    protected FunctionResolver resolver;

    protected FunctionBase(FunctionResolver resolver, String name, int resultType, int minArgs, int maxArgs) {
        super(name, resultType, minArgs, maxArgs);

        this.resolver = resolver;
    }
}
