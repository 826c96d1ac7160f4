package LormeVel;

/**
 * A range of sizes in bits: from min to max in steps of step (a step of 0 allows min alone).
 */
class SizeRange {
    public final int min;
    public final int max;
    public final int step;

    public SizeRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean contains(int bits) {
        if (bits < this.min || bits > this.max) {
            return false;
        }
        return this.step == 0 ? bits == this.min : (bits - this.min) % this.step == 0;
    }
}
