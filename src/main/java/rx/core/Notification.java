package rx.core;

import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.NotificationLite;

/**
 * Holds a completion, error or value event.
 *
 * @param <T> the value type
 */
final public class Notification<T> {

    /** Complete notification. */
    public static final Notification<Object> COMPLETE = new Notification<Object>(null);

    /**
     * Null for completion, a NotificationLite error wrapper for errors, otherwise the item itself.
     */
    private final Object value;

    /**
     * Constructs a Notification instance with the given value.
     * @param value the value, can be null (onComplete)
     */
    public Notification(Object value) {
        this.value = value;
    }

    /**
     * Returns the contained error or null.
     * @return the error or null.
     */
    public Throwable getError() {
        Object o = value;
        if (NotificationLite.isError(o)) {
            return NotificationLite.getError(o);
        }
        return null;
    }

    /**
     * Returns true if the contained notification is an error.
     * @return true if the contained notification is an error.
     */
    public boolean isError() {
        return NotificationLite.isError(value);
    }

    @Override
    public boolean equals(Object another) {
        if (another instanceof Notification) {
            Notification<?> n = (Notification<?>)another;
            // Compares only the held values, so any two completions are equal.
            return ObjectHelper.equals(value, n.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        Object o = value;
        // Completion hashes to 0, consistent with equals for null values.
        return o != null ? o.hashCode() : 0;
    }

    @Override
    public String toString() {
        Object o = value;
        // Null is checked first because it stands for completion, not an item.
        if (o == null) {
            return "OnCompleteNotification";
        }
        if (NotificationLite.isError(o)) {
            return "OnErrorNotification[" + NotificationLite.getError(o) + "]";
        }
        return "OnNextNotification[" + value + "]";
    }
}
