/*
 * Empty generic interface with no members; it only marks types.
 */
package rx.core;

public interface GenericMarker<T> {
}
