/*
 * A List subtype with no added methods; ListHelper's shared empty list implements it.
 */
package app.config.flag;

import java.util.List;

public interface ProtobufList<E> extends List<E> {
}
