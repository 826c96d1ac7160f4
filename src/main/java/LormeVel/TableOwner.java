package LormeVel;

/**
 * What the tables of a result belong to: the connection that read them.
 */
public interface TableOwner {
}
