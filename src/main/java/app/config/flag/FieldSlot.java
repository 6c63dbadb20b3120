/*
 * Pairs a required non-null field descriptor with a mutable tag, offset and value.
 */
package app.config.flag;

import java.util.Objects;

public final class FieldSlot {

    public int tag;
    public long offset;
    public Object value;
    public final FieldDescriptor descriptor;

    public FieldSlot(FieldDescriptor descriptor) {
        Objects.requireNonNull(descriptor);
        this.descriptor = descriptor;
    }
}
