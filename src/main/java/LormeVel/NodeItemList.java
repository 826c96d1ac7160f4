package LormeVel;

/**
 * Implements {@link ObjectList} for NodeItem elements.
 * Allows to provide type-friendly indexed access of the elements. 
 * 
 */
class NodeItemList extends ObjectList {
    /**
     * Throws ClassCastException when the item at pos is not a NodeItem.
     */
    public NodeItem get(int pos) {

        return (NodeItem) items.get(pos);

    }
}
