package LormeVel;

/**
 * The kinds of rule a {@link RuleChecker} applies.
 */
public enum RuleKind {
    DistinctFrom
}
