/*
 * Walks a SmartMap's list entries by index and then its map entries, using a position cursor and a
 * lazily created map iterator. remove deletes through the owner after its mutability check. When a
 * list element is removed, remove steps the cursor back so the shifted next element is not
 * skipped.
 */
package app.config.flag;

import java.util.Iterator;
import java.util.Map;

public final class EntryIterator implements Iterator {
    public final SmartMap owner;
    public int position;
    public boolean canRemove;
    public Iterator<Map.Entry> mapIterator;

    public EntryIterator(SmartMap owner) {
        this.owner = owner;
        // -1 means nothing has been returned yet; next increments before reading, so the first
        // call reads index 0.
        this.position = -1;
    }

    public final Iterator<Map.Entry> getMapIterator() {
        // The iterator is created only on first need, so a pass over list entries alone never
        // touches the map's entry set.
        if (this.mapIterator == null) {
            this.mapIterator = owner.map.entrySet().iterator();
        }

        return this.mapIterator;
    }

    // List entries are visited first, then the map entries
    @Override
    public final boolean hasNext() {
        return (this.position + 1 < owner.list.size()) || (!owner.map.isEmpty() && this.getMapIterator().hasNext());
    }

    @Override
    public final Object next() {
        this.canRemove = true;
        this.position++;
        // Once position reaches the list size it keeps growing while map entries are returned, so
        // later calls never re-enter the list branch.
        return this.position < owner.list.size() ? owner.list.get(this.position) : this.getMapIterator().next();
    }


    @Override
    public final void remove() {
        // Each successful remove clears the flag, so a second remove without an intervening next
        // throws.
        if (!this.canRemove) {
            throw new IllegalStateException("remove() was called before next()");
        } else {
            this.canRemove = false;
            this.owner.checkMutable();
            if (this.position < owner.list.size()) {
                // Post-decrement removes the current index, then moves the cursor back one. For
                // example, removing index 2 leaves position 1, and the following next reads the
                // element that shifted into index 2.
                this.owner.removeAt(this.position--);
            } else {
                this.getMapIterator().remove();
            }
        }
    }
}
