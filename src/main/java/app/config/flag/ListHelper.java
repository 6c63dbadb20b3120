/*
 * Provides one shared empty ProtobufList that every caller of EMPTY_LIST receives.
 */
package app.config.flag;

import java.util.AbstractList;

public final class ListHelper {

    public static final ProtobufList<Object> EMPTY_LIST = new EmptyList();

    // Shared, immutable: every mutator of AbstractList throws UnsupportedOperationException
    private static final class EmptyList extends AbstractList<Object> implements ProtobufList<Object> {

        @Override
        public Object get(int index) {
            // With a size of zero every index is out of range; get(0), for example, throws with
            // "Index: 0, Size: 0".
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
        }

        @Override
        public int size() {
            return 0;
        }
    }
}
