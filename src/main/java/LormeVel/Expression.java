package LormeVel;

/**
 * A node of a SQL expression; getText (and toString) give its SQL text.
 */
public abstract class Expression {
    public abstract String getText();

    @Override
    public String toString() {
        return getText();
    }
}
