package LormeVel;

/**
 * An item of a {@link NodeItemList}.
 */
class NodeItem {
}
