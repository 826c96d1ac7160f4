package LormeVel;

import java.util.List;

/**
 * A pass over a statement that may change it; the errors it finds go to results.
 */
public abstract class RuleVisitor {
    protected final RuleVisitor ruleSet;
    protected final List<Exception> results;

    protected RuleVisitor(RuleVisitor ruleSet, List<Exception> results) {
        this.ruleSet = ruleSet;
        this.results = results;
    }

    public abstract void visitNode(Statement currentStatement, MetadataHelper metadataHelper, QueryScope scope) throws Exception;
}
