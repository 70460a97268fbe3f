package app.disposable;

/**
 * A resource that can be disposed, such as a subscription.
 */
public interface Disposable {

    /**
     * Disposes the resource; calling it again has no effect.
     */
    void dispose();

    /**
     * Returns true if this resource has been disposed.
     */
    boolean isDisposed();
}
