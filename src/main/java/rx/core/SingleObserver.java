package rx.core;

import io.reactivex.disposables.Disposable;

/**
 * Receives the error signal of a source.
 *
 * @param <T> the value type
 */
public interface SingleObserver<T> {

    /**
     * Receives the Disposable of the subscription.
     * @param d the Disposable instance
     */
    void onSubscribe(Disposable d);

    /**
     * Called if the source signals an error.
     * @param throwable the exception
     */
    void onError(Throwable throwable);
}
