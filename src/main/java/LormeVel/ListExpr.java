/*
 * Holds the parenthesised value list on the right of an IN and prints it as SQL text.
 */
package LormeVel;

/**
 * A list of values, as in IN (1, 2, 3).
 */
public class ListExpr extends Expression {
    private final Expression[] values;

    public ListExpr(Expression... values) {
        // The varargs array is kept as it is passed, so later changes the caller makes to it show
        // in getValues and getText.
        this.values = values;
    }

    public Expression[] getValues() {
        return this.values;
    }

    @Override
    public String getText() {
        // The text is built as "(" plus each value's text joined by ", " plus ")". Three values 1,
        // 2, 3 give "(1, 2, 3)", and no values give "()".
        StringBuilder text = new StringBuilder("(");
        for (int i = 0; i < this.values.length; i++) {
            text.append(i > 0 ? ", " : "").append(this.values[i].getText());
        }
        return text.append(')').toString();
    }
}
