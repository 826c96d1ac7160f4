package LormeVel;

/**
 * The value bound to a ? parameter of a statement.
 */
public class Parameter {
    private final Object value;

    public Parameter(Object value) {
        this.value = value;
    }

    public Object getParameterValue() {
        return this.value;
    }
}
