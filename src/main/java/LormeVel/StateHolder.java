/*
 * Holds nine item lists, a hash context and an initialized flag as resettable state; reset empties
 * the lists, resets the hash and clears the flag.
 */
package LormeVel;

class StateHolder extends StateBase {
    public ItemList firstList;

    public ItemList secondList;

    public ItemList thirdList;

    public ItemList fourthList;

    public ItemList fifthList;

    public ItemList sixthList;

    public ItemList seventhList;

    public ItemList eighthList;

    public ItemList ninthList;

    public HashContext hashState;

    public boolean initialized;

    public StateHolder() {
        this.firstList = new ItemList();
        this.secondList = new ItemList();
        this.thirdList = new ItemList();
        this.fourthList = new ItemList();
        this.fifthList = new ItemList();
        this.sixthList = new ItemList();
        this.seventhList = new ItemList();
        this.eighthList = new ItemList();
        this.ninthList = new ItemList();

        this.hashState = new HashContext();

        // reset must run after all the lists and the hash context exist, since it dereferences
        // each of them; a new holder therefore starts with initialized false.
        reset();
    }

    @Override
    public void reset() {
        this.firstList.clear();
        this.secondList.clear();
        this.thirdList.clear();
        this.fourthList.clear();
        this.fifthList.clear();
        this.sixthList.clear();
        this.seventhList.clear();
        this.eighthList.clear();
        this.ninthList.clear();
        this.hashState.reset();
        this.initialized = false;
    }
}
