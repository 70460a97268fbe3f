/*
 * Empty generic interface with no members, used purely as a marker.
 */
package rx.core;

public interface TypeMarker<T> {
}
