package rx.core;

import io.reactivex.disposables.Disposable;

/**
 * Receives push-based notifications.
 *
 * @param <T> the value type
 */
public interface Observer<T> {

    /**
     * Receives the Disposable of the subscription.
     *
     * @param d the Disposable instance
     */
    void onSubscribe(Disposable d);

    /**
     * Provides the Observer with a new item to observe.
     *
     * @param t the item
     */
    void onNext(T t);

    /**
     * Notifies the Observer of an error.
     *
     * @param e the error
     */
    void onError(Throwable e);

    /**
     * Notifies the Observer that the source has finished.
     */
    void onComplete();
}
