package LormeVel;

/**
 * Which indexes DataConnection.getIndexes gives; the default gives all the table has.
 */
public class SearchCriteria {
}
