package LormeVel;

/**
 * Replaces a join in the chain of joins of a table.
 */
final class JoinEditor {
    private JoinEditor() {
    }

    /**
     * A copy of the chain from root in which the join oldJoin is replaced with newJoin.
     */
    public static TableRef replace(TableRef root, JoinItem oldJoin, JoinItem newJoin) {
        JoinItem join = root.getJoin();
        if (join == null) {
            return root;
        }
        JoinItem replaced = join == oldJoin ? newJoin
                : new JoinItem(join.getJoinType(), replace(join.getTable(), oldJoin, newJoin), join.getCondition(),
                        join.getUsing(), join.getNatural());
        return TableRef.builder(root.getCatalog(), root.getSchema(), root.getName()).alias(root.getAlias())
                .join(replaced).nested(root.getNestedTable()).subquery(root.getSubquery()).function(root.getFunction()).build();
    }
}
