/*
 * Empty interface with no members, serving as a type marker.
 */
package app.config.flag;

public interface FieldDescriptor {
}
