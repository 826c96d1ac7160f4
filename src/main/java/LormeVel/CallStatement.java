package LormeVel;

/**
 * A CALL of a stored procedure.
 */
public class CallStatement extends Statement {
    private final String procedure;

    public CallStatement(String procedure) {
        this.procedure = procedure;
    }
}
