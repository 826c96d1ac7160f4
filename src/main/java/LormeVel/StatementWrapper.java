/*
 * Flattens a statement into the SELECT statements it holds: getSelects starts a new list on each
 * call, and collect fills it recursively.
 */
package LormeVel;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the SELECTs that make up a statement: itself, the parts of a compound query, the source
 * query of an INSERT, UPDATE or DELETE.
 */
public class StatementWrapper {
    private final Statement statement;

    public StatementWrapper(Statement statement) {
        this.statement = statement;
    }

    public List<SelectStatement> getSelects() {
        List<SelectStatement> selects = new ArrayList<SelectStatement>();
        collect(this.statement, selects);
        return selects;
    }

    /**
     * Recurses depth first and adds the left part's selects before the right part's. A null
     * statement or an unlisted type adds nothing, so a null source query gives no selects.
     */
    private static void collect(Statement statement, List<SelectStatement> selects) {
        if (statement instanceof SelectStatement) {
            selects.add((SelectStatement) statement);
        } else if (statement instanceof CompoundQuery) {
            collect(((CompoundQuery) statement).getLeft(), selects);
            collect(((CompoundQuery) statement).getRight(), selects);
        } else if (statement instanceof InsertStatement) {
            collect(((InsertStatement) statement).getSourceQuery(), selects);
        } else if (statement instanceof UpdateStatement) {
            collect(((UpdateStatement) statement).getSourceQuery(), selects);
        } else if (statement instanceof DeleteStatement) {
            collect(((DeleteStatement) statement).getSourceQuery(), selects);
        }
    }
}
