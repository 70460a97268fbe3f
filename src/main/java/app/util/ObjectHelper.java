package app.util;

/**
 * Object utilities for rx.core.
 */
public class ObjectHelper {

    /**
     * Null-safe equality: true when both are null or o1.equals(o2).
     */
    public static boolean equals(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
