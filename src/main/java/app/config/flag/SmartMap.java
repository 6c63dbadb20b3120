/*
 * Holds an ArrayList of entries and a TreeMap, plus an immutable flag that makes every change
 * throw.
 */
package app.config.flag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Entries kept in a list first, the rest in a sorted overflow map
public final class SmartMap<K, V> {

    /**
     * Static, so one counter is shared by all instances; removeAt adds one for each removal.
     */
    public static int modCount;
    public final List<Map.Entry<K, V>> list = new ArrayList<>();
    public final Map<K, V> map = new TreeMap<>();
    public boolean immutable;

    public final void checkMutable() {
        if (this.immutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final V removeAt(int index) {
        checkMutable();
        modCount++;
        // ArrayList.remove shifts later entries down by one; only the list changes and the map is
        // left as it is.
        return this.list.remove(index).getValue();
    }
}
