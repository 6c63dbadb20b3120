/*
 * A String-keyed HashMap whose clone returns a Snapshot, a shallow copy that shares keys and
 * values with the original.
 */
package app.config.flag;

import java.util.HashMap;

// The state rules read and write, by name
public final class Snapshot extends HashMap<String, Object> {

    @Override
    public final Snapshot clone() {
        return (Snapshot) super.clone();
    }
}
