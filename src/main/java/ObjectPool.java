/**
 * Holds a fixed-length Unit array whose slots the constructor leaves null. activate ignores
 * out-of-range indexes but needs the slot to be filled already.
 */
public final class ObjectPool {

    public Unit[] items;

    public ObjectPool(int capacity) {
        this.items = new Unit[capacity];
    }

    public final int size() {
        return this.items == null ? 0 : this.items.length;
    }

    public final void activate(int index, int owner) {
        if (this.items != null && index >= 0 && index < this.items.length) {
            this.items[index].remaining = 1;
            this.items[index].setOwner(owner);
            this.items[index].recalcLevel();
        }
    }
}
