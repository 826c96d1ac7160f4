package LormeVel;

/**
 * An aux entry of a coder: how many property bytes it requires and how many it has.
 */
class AuxEntry {
    private final long required;
    private final long available;

    public AuxEntry(long required, long available) {
        this.required = required;
        this.available = available;
    }

    public long getRequired() {
        return this.required;
    }

    public long getAvailable() {
        return this.available;
    }
}
