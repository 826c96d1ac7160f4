package LormeVel;

/**
 * A statement that gives rows: a SELECT or a compound of queries.
 */
public abstract class Query extends Statement {
}
